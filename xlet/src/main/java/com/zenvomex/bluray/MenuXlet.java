/*
 * Runs the Blu-ray xlet lifecycle: initXlet puts a 1920x1080 container in the default HScene,
 * mounts the disc once into the static serviceDomain, then builds GraphicsBuffer, Menu and
 * RemoteKeyListener on that container in that order. startXlet and pauseXlet only toggle
 * visibility, and destroyXlet removes the container, drops references and detaches the disc.
 */
package com.zenvomex.bluray;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.image.BufferedImage;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.net.BDLocator;
import org.dvb.dsmcc.ServiceDomain;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

/**
 * Blu-Ray menu xlet.
 *
 * Builds UI and sets up the graphics canvas and input.
 */
public class MenuXlet implements Xlet
{
    public static boolean debug = false;

    private HScene scene;
    private Container container;
    private GraphicsBuffer canvas;
    private BufferedImage background = null;
    private Menu navigator;
    private RemoteKeyListener keyListener;
    /**
     * Static so GraphicsBuffer.loadImageFile can build file paths from its mount point.
     */
    public static ServiceDomain serviceDomain = null;
    
    /**
     * Prefixes the message with the class name of src, so callers pass this.
     */
    public static void log(Object src, String msg) {
        System.out.println(src.getClass().getName() + ": " + msg);
    }

    /**
     * Constructor.
     */
    public MenuXlet()
    {
    }

    public void initXlet(XletContext context) 
    {
        scene = HSceneFactory.getInstance().getDefaultHScene();

        container = new Container();
        container.setSize(1920, 1080);
        
        scene.add(container, BorderLayout.CENTER);
        scene.validate();
        container.setVisible(true);
        scene.setVisible(true);
        
        // A mount left by an earlier initXlet is reused until destroyXlet detaches it.
        if( serviceDomain == null ) {
        
            /* Mounts the bluray disc */
      
            try {
                serviceDomain = new ServiceDomain();
                BDLocator locator = new BDLocator("bd://JAR:00001");
                serviceDomain.attach(locator);            
            } catch (Exception e) {
                // Left null, as GraphicsBuffer expects of an unmounted disc; the next initXlet
                // mounts again.
                log(this, "exception mounting the disc: " + e.getMessage());
                serviceDomain = null;
            }
        }
            
        // The container is added to the visible scene first because GraphicsBuffer takes its
        // Graphics in the constructor.
        canvas = new GraphicsBuffer(container);
 
        navigator = new Menu(canvas);
        keyListener = new RemoteKeyListener(navigator);
    }

    public void destroyXlet(boolean unconditional) 
    {
        scene.remove(container);
        
        scene = null;
        navigator = null;
        keyListener = null;

        if(serviceDomain != null) {
            try {
                serviceDomain.detach();
            } catch (Exception e) {
            }
            // Cleared so the next initXlet mounts the disc again.
            serviceDomain = null;
        }
    }     

    public void pauseXlet() 
    {
        container.setVisible(false);
    }

    public void startXlet() 
    {
        container.setVisible(true);
        scene.setVisible(true);
    }
}
