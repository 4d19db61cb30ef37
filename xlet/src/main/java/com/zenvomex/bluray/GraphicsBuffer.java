package com.zenvomex.bluray;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

/**
 * Encapsulates the canvas drawing calls.
 */
public final class GraphicsBuffer 
{
    /**
     * Frame slots per second that throttle counts in.
     */
    private static final int FRAME_RATE = 500;

    private Container container;
    
    private Graphics2D screenGraphics = null;
    private BufferedImage backBuffer = null;
    private Graphics2D backGraphics = null;
    
    GraphicsBuffer(Container container)
    {
        this.container = container;
        // The container must already be displayable, or getGraphics returns null and the next line
        // throws.
        screenGraphics = (Graphics2D)container.getGraphics();
        // Src composite copies pixels including alpha, so transparent areas of the back buffer
        // overwrite the screen instead of blending with it.
        screenGraphics.setComposite(AlphaComposite.Src);
        updateBackBuffer();
    }
    
    /**
     * Makes sure the image gets loaded.
     */
    public final boolean waitForImage(Image img)
    {
        try {
            // waits until the image is completely loaded
            MediaTracker tracker = new MediaTracker(container);
            tracker.addImage(img, 0);
            tracker.waitForAll();
            tracker.removeImage(img);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Initialize the image so that we can use it
     * as the off-screen image to draw on.
     */
    public final BufferedImage createBuffer(int wide, int high)
    {
        // createCompatibleImage does not return null; the MediaTracker wait only confirms the
        // image before it is returned.
        BufferedImage buf = container.getGraphicsConfiguration().createCompatibleImage(wide, high);
        if(!waitForImage(buf)) {
            buf.flush();
            return null;
        }
        return buf;
    }
    
    /**
     * Scale the image into a new buffer of the given size.
     */
    public final BufferedImage scaleImage(BufferedImage image, int wide, int high)
    {
        Image scaled = image.getScaledInstance(wide, high, Image.SCALE_SMOOTH);
        // getScaledInstance may produce pixels asynchronously, so wait before copying it.
        waitForImage(scaled);

        BufferedImage buf = createBuffer(wide, high);
        Graphics g = buf.createGraphics();
        g.drawImage(scaled, 0, 0, null);
        g.dispose();
        return buf;
    }

    public final BufferedImage flipImage(BufferedImage image, boolean horiz, boolean vert)
    {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        BufferedImage flipped;
        if((flipped = createBuffer(w, h)) == null)
            return null;

        int dx1 = 0;
        int dy1 = 0;
        int dx2 = w;
        int dy2 = h;
        // Source corners are swapped per axis so drawImage mirrors that axis; with both flags
        // false it is a plain copy.
        int sx1 = w;
        int sy1 = h;
        int sx2 = 0;
        int sy2 = 0;

        if(!horiz) {
            sx1 = 0;
            sx2 = w;
        }
        if(!vert) {
            sy1 = 0;
            sy2 = h;
        }

        Graphics g = flipped.createGraphics();
        g.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
        g.dispose();

        return flipped;
    }


    /**
     * Attempt to load an image file.
     */
    public final Image loadImageFile(String path)
    {
        Image img = null;

        try {
            // Throws if serviceDomain is null (disc not mounted); the catch then returns null.
            String filename = MenuXlet.serviceDomain.getMountPoint().getAbsolutePath() + "/" + path;

            Toolkit tk = Toolkit.getDefaultToolkit();
            img = tk.createImage(filename);
            
            if(!waitForImage(img)) {
                img.flush();
                return null;
            }
        } catch( Exception e ) {
            if(img != null)
                img.flush();
            return null;
        }

        // A non-positive size means the file did not decode, so such images are rejected as null.
        if(img.getHeight(null) <= 0 || img.getWidth(null) <= 0) {
            img.flush();
            return null;
        }

        return img;
    }
    
    /**
     * Display the back buffer then create another and clear it.
     */
    public final void present()
    {
        // display rendered frame
        screenGraphics.drawImage(backBuffer, 0, 0, null);
        // Flushes the drawing to the display before the back buffer is reused.
        Toolkit.getDefaultToolkit().sync();
        
        // prepare the next frame
        updateBackBuffer();
        
        // all frames are constructed using transparent background
        backGraphics.setColor(new Color(0, 0, 0, 0));
        // Every frame starts fully transparent; with the Src composite this fill replaces pixels
        // instead of blending over them.
        backGraphics.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
    }

    /**
     * Check to see if screen has changed and if it has then generate
     * new back buffer.  Will always return having a valid back buffer.
     */
    private void updateBackBuffer()
    {
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension size = kit.getScreenSize();
        
        boolean backValid = true;
        if(backBuffer == null)
            backValid = false;
        else if(size.height != backBuffer.getHeight())
            backValid = false;
            
        if(backValid)
            return;
            
        if(backGraphics != null)
            backGraphics.dispose();
        backBuffer = null;
        
        // Sized to the screen, not the container.
        backBuffer = container.getGraphicsConfiguration().createCompatibleImage(size.width, size.height);
        backGraphics = backBuffer.createGraphics();
        backGraphics.setComposite(AlphaComposite.Src);
    }
    

    /**
     * Blur the image by constructing new image and applying blur.
     */
    public final BufferedImage blur(BufferedImage image, int iterations)
    {
        float[] matrix = 
        {
            1/9f, 1/9f, 1/9f,
            1/9f, 1/9f, 1/9f,
            1/9f, 1/9f, 1/9f,
        };
        
        int width = image.getWidth();
        int height = image.getHeight();
        // createBuffer may return null, which would make setRGB below throw.
        BufferedImage newImage = createBuffer(width, height);
        
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {

                float sumA, sumR, sumG, sumB;
                sumA = sumR = sumG = sumB = 0;
                
                int rgb = 0;
                //if the pixel in on the border, do nothing; otherwise apply blur
                //and only if the pixel's color channels are all zero
                if (x < 1 || x >= width - 1 || 
                    y < 1 || y >= height - 1 
                    ) {
                    rgb = image.getRGB(x, y);
                } else {
                
                    rgb = image.getRGB(x, y);
                    
                    // are the color channels all zero?
                    if( (rgb & 0x00FFFFFF) == 0 ) {
                        for (int i = 0; i < 3; i++) {
                           for (int j = 0; j < 3; j++) {
                              int pixel = image.getRGB(x + (i - 1), y + (j - 1));
                              
                              int a = (pixel >>> 24);
                              int r = (pixel >> 16 & 0xFF);
                              int g = (pixel >> 8 & 0xFF);
                              int b = (pixel & 0xFF);
                              
                              sumA += matrix[i * 3 + j] * a;
                              sumR += matrix[i * 3 + j] * r;
                              sumG += matrix[i * 3 + j] * g;
                              sumB += matrix[i * 3 + j] * b;
                           }
                        }
                        
                        // Nine weights of 1/9 sum to 1, so the sums stay within 255 apart from
                        // float error; the clamp guards the shift below.
                        if(sumA > 255) sumA = 255;
                        if(sumR > 255) sumR = 255;
                        if(sumG > 255) sumG = 255;
                        if(sumB > 255) sumB = 255;
                        
                        // Adds 0.5 before truncating to round to nearest; for example 127.6
                        // becomes 128.
                        rgb = (int)(sumA + 0.5f) << 24 | (int)(sumR + 0.5f) << 16 | (int)(sumG + 0.5f) << 8 | (int)(sumB + 0.5f);
                    }
                }
                
                newImage.setRGB(x, y, rgb);
            }
        }
        
        return newImage;
    }
    

    /**
     * Returned graphics is for the back buffer.
     */
    public final Graphics2D getBackGraphics()
    {
        updateBackBuffer();  // screen may have changed
        return backGraphics;
    }
    
    public final int getFrameRate()
    {
        return FRAME_RATE;
    }

    public final Dimension getBufferSize()
    {
        updateBackBuffer();
        return new Dimension(backBuffer.getWidth(), backBuffer.getHeight());
    }


    /**
     * Synchronize to a constant framerate.  Best to perform drawing operations
     * first then throttle at the end.
     */
    public static boolean throttle(long frameTime, int frameIndex)
    {
        long now = System.currentTimeMillis();
        
        // Frame slots are counted at 500 per second, so each slot is 2 ms.
        // check how close to our desired framerate
        int current = (int)(now - frameTime) * FRAME_RATE / 1000;
        if(current > frameIndex)
            return false;
        
        // sleep until the next frame slot
        try {
            // Sleeps to the start of the next 2 ms slot; 30 ms elapsed gives (16*1000/500)-30 = 2
            // ms.
            Thread.sleep(((1 + current) * 1000 / FRAME_RATE) - (now - frameTime));
        } catch (Exception e) {
        }

        return true;
    }    
    
}
