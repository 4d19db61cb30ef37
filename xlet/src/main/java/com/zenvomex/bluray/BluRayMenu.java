package com.zenvomex.bluray;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;

import javax.media.Clock;
import javax.media.Manager;
import javax.media.Player;

import org.bluray.net.BDLocator;
import org.davic.media.MediaLocator;

/*
    This class inflates the primary menu page and maintains
    references to all on screen information within the
    menu.
    
    METHOD:
    -construct calls parser to inflate menu pages
            starts background playlist player to
            experience playlist
    -handleKey is used as the receiver for user-input if menu
            is active.  Key input is dispatched to the
            constructed menu.  Handling and defaults are
            all explained within the handleKey method.
            
    -menuVideoEvent reacts to events of the playlist player.
*/
public final class BluRayMenu implements XMLDocHandler, MenuVideoListener
{
    /**
     * Selects what startElement and endElement do: 0 counts pages, 1 counts and allocates each
     * page's selections, 2 fills in attributes. The constructor parses main.md once per state, in
     * that order.
     */
    private int parseState = 0;
    private String mainText = "";
    private String introductionStream = "";
    private String menuTarget = "";
    
    // Whether the background has been drawn.
    // It is only drawn when needed.
    private boolean backgroundDrawn = false;
    
    private MenuPage[] pages;
    private GraphicsBuffer screen;
    private int currentPage = 0;
    private int currentSelection = 0;
    private PlaylistPlayer controller;
    private boolean active = false;
    private Color highlightColor = new Color(0xff, 0x00, 0x00);
    private Color activeColor = new Color(0xff, 0xff, 0x00);
    private int thickness = 10;
    private boolean pendingTransition = false;
    private boolean pendingFadeIn = false;
    private boolean soundEffectsEnabled = true;
    
    private double fadeInTime = 0.0;
    
    private Player moveSound = null;
    private Player selectSound = null;
    
    private double[] easeCurve = { 0.0, 0.1, 0.141421356, 0.173205081, 0.2,
                                    0.223606798, 0.244948974, 0.264575131, 0.282842712, 0.3,
                                    0.316227766, 0.331662479, 0.346410162, 0.360555128, 0.374165739,
                                    0.387298335, 0.4, 0.412310563, 0.424264069, 0.435889894,
                                    0.447213595, 0.458257569, 0.469041576, 0.479583152, 0.489897949,
                                    0.5, 0.509901951, 0.519615242, 0.529150262, 0.538516481,
                                    0.547722558, 0.556776436, 0.565685425, 0.574456265, 0.583095189,
                                    0.591607978, 0.6, 0.608276253, 0.6164414, 0.6244998,
                                    0.632455532, 0.640312424, 0.64807407, 0.655743852, 0.663324958,
                                    0.670820393, 0.678232998, 0.68556546, 0.692820323, 0.7,
                                    0.707106781, 0.714142843, 0.721110255, 0.728010989, 0.734846923,
                                    0.741619849, 0.748331477, 0.754983444, 0.761577311, 0.768114575,
                                    0.774596669, 0.781024968, 0.787400787, 0.793725393, 0.8,
                                    0.806225775, 0.81240384, 0.818535277, 0.824621125, 0.830662386,
                                    0.836660027, 0.842614977, 0.848528137, 0.854400375, 0.860232527,
                                    0.866025404, 0.871779789, 0.877496439, 0.883176087, 0.888819442,
                                    0.894427191, 0.9, 0.905538514, 0.911043358, 0.916515139,
                                    0.921954446, 0.92736185, 0.932737905, 0.938083152, 0.943398113,
                                    0.948683298, 0.953939201, 0.959166305, 0.964365076, 0.969535971,
                                    0.974679434, 0.979795897, 0.98488578, 0.989949494, 0.994987437 };
                                    
    private double[] bounceCurve = { 0.0, 0.0396, 0.0784, 0.1164, 0.1536, 0.19, 0.2256, 0.2604, 0.2944,
                                0.3276, 0.36, 0.3916, 0.4224, 0.4524, 0.4816, 0.51, 0.5376, 0.5644,
                                0.5904, 0.6156, 0.64, 0.6636, 0.6864, 0.7084, 0.7296, 0.75, 0.7696, 0.7884,
                                0.8064, 0.8236, 0.84, 0.8556, 0.8704, 0.8844, 0.8976, 0.91, 0.9216, 0.9324,
                                0.9424, 0.9516, 0.96, 0.9676, 0.9744, 0.9804, 0.9856, 0.99, 0.9936, 0.9964,
                                0.9984, 0.9996, 1.0, 0.9996, 0.9984, 0.9964, 0.9936, 0.99, 0.9856, 0.9804,
                                0.9744, 0.9676, 0.96, 0.9516, 0.9424, 0.9324, 0.9216, 0.91, 0.8976, 0.8844,
                                0.8704, 0.8556, 0.84, 0.8236, 0.8064, 0.7884, 0.7696, 0.75, 0.7296, 0.7084,
                                0.6864, 0.6636, 0.64, 0.6156, 0.5904, 0.5644, 0.5376, 0.51, 0.4816, 0.4524,
                                0.4224, 0.3916, 0.36, 0.3276, 0.2944, 0.2604, 0.2256, 0.19, 0.1536, 0.1164,
                                0.0784, 0.0396 };
    
    private BufferedImage cornerTopLeft = null;
    private BufferedImage cornerTopRight = null;
    private BufferedImage cornerBottomLeft = null;
    private BufferedImage cornerBottomRight = null;
    
    /**
     * Running counters for the parse passes. Each pass must start with both at zero (see
     * startDocument), or the indexes into pages and items will not match the counts.
     */
    private int pageIndex = 0;
    private int selectionIndex = 0;
    
    BluRayMenu( GraphicsBuffer g )
    {
        screen = g;
        
        // Load-in the main menu.
        try
        {
            String menuFilePath = MenuXlet.serviceDomain.getMountPoint().getAbsolutePath() + "/main.md";
            BufferedReader menuFileReader = new BufferedReader( new FileReader( menuFilePath ) );
            
            String s = "";
            mainText = "";
            
            while( ( s = menuFileReader.readLine() ) != null )
            {
                mainText += s + "\n";
            }
            
            menuFileReader.close();
            
            // Three passes are needed because the arrays are sized from counts. Pass 0 sizes
            // pages, pass 1 sizes each page's items, and only pass 2 can store attributes into
            // objects that already exist.
            parseState = 0;
            XMLParser.parse( this, new FileReader( menuFilePath ) );
            parseState = 1;
            XMLParser.parse( this, new FileReader( menuFilePath ) );
            parseState = 2;
            XMLParser.parse( this, new FileReader( menuFilePath ) );
        }
        catch( Exception ex )
        {
            // Any parse failure, including a bad number or color in an attribute, ends up here and
            // leaves the fields partly filled.
            MenuXlet.log( this, "exception loading main.md: " + ex.getMessage() + " " + ex );
        }
        
        // Cache the menu corners.
        try
        {
            // Settings from pass 2 (thickness, highlightColor) are already in place here, so the
            // cached corners use the configured values. With thickness 10: size 20, buffer 28 x
            // 28.
            int size = thickness * 2;
            BufferedImage i = g.createBuffer( size + 8, size + 8 );
            BufferedImage resized;
            
            if( i != null )
            {
                Graphics2D g2d = i.createGraphics();
                
                g2d.setComposite( AlphaComposite.Src );
                g2d.setColor( highlightColor );
                // A quarter disc of radius size, drawn from 0 to 90 degrees and centred off the
                // left edge, so that only its upper-right quarter lands in the buffer.
                g2d.fillArc( -size, 8, size * 2, size * 2, 0, 90 );
                g2d.dispose();
                
                // Scales the buffer by thickness / size, which is one half. With thickness 10: 28
                // * 10 / 20 = 14 pixels, in integer division.
                int rescaledHeight = ( ( size + 8 ) * thickness ) / size;
                int rescaledWidth = ( ( size + 8 ) * thickness ) / size;
                
                BufferedImage bi = g.scaleImage( i, rescaledWidth, rescaledHeight );
                
                i.flush();
                
                resized = g.blur( bi, 3 );
                bi.flush();
                
                // The other three corners are mirror images of this one, so all four always come
                // from the same blurred source.
                cornerTopRight = resized;
                cornerTopLeft = g.flipImage( cornerTopRight, true, false );
                cornerBottomRight = g.flipImage( cornerTopRight, false, true );
                cornerBottomLeft = g.flipImage( cornerTopRight, true, true );
            }
        }
        catch( Exception ex )
        {
            // All four corners are cleared together. drawSelectionBox checks only cornerTopLeft
            // and then draws plain rectangles.
            cornerTopLeft = null;
            cornerTopRight = null;
            cornerBottomLeft = null;
            cornerBottomRight = null;
        }
        
        // Plays background video looping for main menu.
        controller = new PlaylistPlayer( this );
        
        currentPage = 0;
        currentSelection = 0;
        
        // soundEffectsEnabled was already read from main.md in pass 2. When it is off, both
        // players stay null.
        if( soundEffectsEnabled )
        {
            selectSound = loadSound( 0 );
            moveSound = loadSound( 1 );
        }
        
        // introductionStream is set only by an introduction tag. When it is empty, the menu starts
        // at once.
        if( introductionStream.length() > 0 )
        {
            // Sequenced events, start with stream until finished.
            // At the end of the stream, the menu becomes active.
            controller.startQueue( new PlaylistQueue( "stream:" + introductionStream ) );
        }
        else
        {
            // Start the primary menu.
            activate( true );
        }
    }

    private Player loadSound( int index )
    {
        Player result = null;
        
        try
        {
            BDLocator loc = new BDLocator( "bd://SOUND:0" + index );
            MediaLocator mediaLoc = new MediaLocator( loc );
            
            result = Manager.createPlayer( mediaLoc.getURL() );
        }
        catch( Exception ex )
        {
            MenuXlet.log( this, "loadSound Exception! " + ex.getMessage() );
        }
        
        return result;
    }
    
    /**
     * A non-empty menuTarget bypasses page handling entirely. Deactivation is then ignored, and
     * activation only starts the target playlist.
     */
    private void activate( boolean active )
    {
        this.active = active;
        
        // Bypass all menus when a no-menu playlist was specified.
		if( menuTarget.length() > 0 )
		{
			if( !active )
			{
				return;
			}
			
			// The target playlist starts only on the first activation. Later activations just
			// clear the screen to black.
			if( !backgroundDrawn )
			{
				// Start backdrop image/video.
				controller.startQueue( new PlaylistQueue( menuTarget ) );
			}
			else
			{
                Dimension d = screen.getBufferSize();
                Graphics g = screen.getBackGraphics();
                g.setColor( new Color( 0x00, 0x00, 0x00, 0xff ) );
                g.fillRect( 0, 0, d.width, d.height );
				screen.present();
			}
			
			backgroundDrawn = true;
			
			return;
		}
        
        // When activating, the current page is restarted without the fade-out.
        if( active )
        {
            // Start the primary menu.
            
            if( pages != null ) goToPage( currentPage, false );
        }
        else
        {
            // Fade current scene to black.
            
            fadeToBlack( 0.5 );
            // Set after the fade, so the next transition event, PLAYBACK_STARTED, presents the
            // screen once.
            pendingTransition = true;
            
            controller.stopPlayer();
        }
    }
    
    /**
     * targetPage indexes pages directly and is not range-checked here.
     */
    private void goToPage( int targetPage, boolean animated )
    {
        if( animated )
        {
            fadeToBlack( 0.5 );
            
            // When faded, stop the previous movie.
            
            controller.stopPlayer();
        }
        else
        {
            // Without animation, one opaque black frame replaces the gradual fade.
            Dimension d = screen.getBufferSize();
            Graphics g = screen.getBackGraphics();
            g.setColor( new Color( 0x00, 0x00, 0x00, 0xff ) );
            g.fillRect( 0, 0, d.width, d.height );
            
            screen.present();
        }
        
        currentPage = targetPage;
        
        // The page playlist's next PLAYBACK_STARTED event reads pendingFadeIn and fadeInTime to
        // fade the new page in: 0.5 * 500 = 250 steps.
        pendingFadeIn = true;
        fadeInTime = 0.5;
        
        // Change to desired page immediately while faded to black.
        
        controller.startQueue( new PlaylistQueue( "stream:" + pages[currentPage].name + ",loop" ) );
    }
    
    // When this method is called all vars should be primed.
    // highlightSelection should present the screen prior to return.
    private void drawSelectionBox( Graphics2D g2d, Color c, int thickness, int left, int top, int right, int bottom, boolean drawImageCorners )
    {
        g2d.setColor( c );
        
        // Only cornerTopLeft is tested, which relies on the constructor setting or clearing all
        // four corners together.
        if( cornerTopLeft == null )
        {
            // Draw a normal rectangle.
        
            // left part
            g2d.fillRect( left - thickness, top - thickness, thickness, ( bottom - top ) + ( thickness * 2 ) );
            
            // middle top
            g2d.fillRect( left, top - thickness, right - left, thickness );
            
            // right part
            g2d.fillRect( right, top - thickness, thickness, ( bottom - top ) + ( thickness * 2 ) );
            
            // middle bottom
            g2d.fillRect( left, bottom, right - left, thickness );
            
            return;
        }
        
        // left part, removed duplicated area between top and bottom
        g2d.fillRect( left - thickness, top, thickness, bottom - top );
        
        // middle top
        g2d.fillRect( left, top - thickness, right - left, thickness );
        
        // right part, removed duplicated area between top and bottom
        g2d.fillRect( right, top, thickness, bottom - top );
        
        // middle bottom
        g2d.fillRect( left, bottom, right - left, thickness );
        
        // Draw corners
        if( drawImageCorners )
        {
            g2d.drawImage( cornerTopLeft, left - cornerTopLeft.getWidth(), top - cornerTopLeft.getHeight(), null );
            g2d.drawImage( cornerTopRight, right, top - cornerTopRight.getHeight(), null );
            g2d.drawImage( cornerBottomRight, right, bottom, null );
            g2d.drawImage( cornerBottomLeft, left - cornerBottomLeft.getWidth(), bottom, null );
        }
        else
        {
            // The arcs are centred on the inner corner points, so each one fills the corner square
            // left empty by the sides.
            g2d.fillArc( left - thickness, top - thickness, thickness * 2, thickness * 2, 90, 90 );
            g2d.fillArc( right - thickness, top - thickness, thickness * 2, thickness * 2, 0, 90 );
            g2d.fillArc( right - thickness, bottom - thickness, thickness * 2, thickness * 2, 270, 90 );
            g2d.fillArc( left - thickness, bottom - thickness, thickness * 2, thickness * 2, 180, 90 );
        }
    }
    
    /**
     * isActive selects activeColor and image corners off. Otherwise highlightColor is used.
     * animate only has an effect when the selection changes.
     */
    private void highlightSelection( int newSelection, boolean isActive, boolean animate )
    {
        Graphics2D g2d = screen.getBackGraphics();
        
        MenuItem m = pages[currentPage].items[newSelection];
        
        Dimension d = screen.getBufferSize();
        // Item coordinates are in thousandths of the screen. For example, on a 1920-wide buffer
        // left = 250 gives 480.
        int left = d.width * m.left / 1000;
        int right = d.width * m.right / 1000;
        int top = d.height * m.top / 1000;
        int bottom = d.height * m.bottom / 1000;
        Color c;
        
        if( isActive )
        {
            c = new Color( activeColor.getRed(), activeColor.getGreen(), activeColor.getBlue(), 0xff );
        }
        else
        {
            c = new Color( highlightColor.getRed(), highlightColor.getGreen(), highlightColor.getBlue(), 0xff );
        }
        
        // Animate drawing rectangle from previous to new selection.
        
        if( animate )
        {
            // The path starts from currentSelection, so currentSelection must still be the old
            // item here. It is updated only at the end.
            if( newSelection != currentSelection )
            {
                MenuItem m2 = pages[currentPage].items[currentSelection];
        
                int left2 = d.width * m2.left / 1000;
                int right2 = d.width * m2.right / 1000;
                int top2 = d.height * m2.top / 1000;
                int bottom2 = d.height * m2.bottom / 1000;
                
                if( soundEffectsEnabled )
                {
                    try
                    {
                        ((Clock)moveSound).stop();
                        moveSound.start();
                    }
                    catch( Exception ex ) {}
                }
                
                long startTime = System.currentTimeMillis();
                
                // Bounce amount, 2% of the screen height.
                double amount = d.height * 0.02;
                // The shadow is black at alpha 50 of 255.
                Color shadowColor = new Color( 0, 0, 0, 50 );
                
                // 75 frames. Frames that throttle rejects are skipped rather than delayed, so the
                // animation keeps its total time.
                for( int i = 0; i < 75; i++ )
                {
                    if( !GraphicsBuffer.throttle( startTime, i ) )
                    {
                        continue;
                    }
                    
                    // (100 * i) / 75 maps i from 0 to 74 onto indexes 0 to 98, so it stays inside
                    // the 100-entry tables. easeCurve holds square roots, fast at the start and
                    // slow at the end.
                    double pointInTime = easeCurve[(100 * i) / 75];
                    
                    int leftS = left2 + ( (int)( pointInTime * ( left - left2 ) ) );
                    int topS = top2 + ( (int)( pointInTime * ( top - top2 ) ) );
                    int rightS = right2 + ( (int)( pointInTime * ( right - right2 ) ) );
                    int bottomS = bottom2 + ( (int)( pointInTime * ( bottom - bottom2 ) ) );    
                    
                    // The shadow follows the unbounced path, slightly inset.
                    
                    int leftSh = (int)(leftS + ( ( amount ) * bounceCurve[ ( i * 100 ) / 75 ] / 20 ) );
                    int topSh = (int)(topS + ( ( amount ) * bounceCurve[ ( i * 100 ) / 75 ] / 20 ) );
                    int rightSh = (int)(rightS - ( ( amount ) * bounceCurve[ ( i * 100 ) / 75 ] / 20 ) );
                    int bottomSh = (int)(bottomS - ( ( amount ) * bounceCurve[ ( i * 100 ) / 75 ] / 20 ) );
                    
                    leftS -= amount * bounceCurve[ ( i * 100 ) / 75 ];
                    topS -= amount * bounceCurve[ ( i * 100 ) / 75 ];
                    rightS += amount * bounceCurve[ ( i * 100 ) / 75 ];
                    bottomS += amount * bounceCurve[ ( i * 100 ) / 75 ];
                    
                    drawSelectionBox( g2d, shadowColor, thickness, leftSh, topSh, rightSh, bottomSh, false );
                    drawSelectionBox( g2d, c, thickness, leftS, topS, rightS, bottomS, false );
                    
                    screen.present();
                }
            }
        }
        
        // Items of type -1, an unknown type, match no case and draw nothing, but the screen is
        // still presented.
        g2d.setColor( c );
        
        switch( m.type )
        {
            case 1: // image
                Image toDraw;
                
                // The image file is drawn at its own size at the scaled left/top position.
                if( ( toDraw = screen.loadImageFile( m.file ) ) != null )
                {
                    g2d.drawImage( toDraw, ( m.left * d.width / 1000 ), ( m.top * d.height / 1000 ), null );
                }
                
                break;
            
            case 2: // filled rectangle
                g2d.fillRect( left, top, right - left, bottom - top );
                
                break;
            
            case 0: // rectangle outline
                // Image corners are used only for the normal highlight, not for the active
                // (pressed) state.
                drawSelectionBox( g2d, c, thickness, left, top, right , bottom, !isActive );
                
                break;
        }
        
        screen.present();
        currentSelection = newSelection;
    }
    
    /**
     * Each frame paints translucent black over the previous one, so the darkening builds up. Alpha
     * rises from 0 toward 254 over 250 steps.
     */
    private void fadeToBlack( double fadeTime )
    {
        long startTime = System.currentTimeMillis();
        
        int steps = 250;
        
        Dimension d = screen.getBufferSize();
        Graphics g = screen.getBackGraphics();
        
        for( int i = 0; i < steps; i++ )
        {
            if( !GraphicsBuffer.throttle( startTime, i ) )
            {
                continue;
            }
            
            g.setColor( new Color( 0x00, 0x00, 0x00, ( 255 * i ) / steps ) );
            g.fillRect( 0, 0, d.width, d.height );
            
            screen.present();    
        }
    }

    /**
     * Key 461 is handled even while inactive. All other keys are ignored until the menu is active,
     * and when main.md gave no pages.
     */
    public final void handleKey( int keyCode, boolean pressed )
    {
        PlaylistQueue queue;
        
        // Key 461 reopens the menu.
        if( keyCode == 461 )
        {
			// A no-menu playlist disables reopening the menu.
			if( menuTarget.length() == 0 )
			{
				fadeToBlack( 0.5 );
				activate( true );
			}
            
            return;
        }
        
        if( !active || pages == null )
        {
            return;
        }
    
        switch( keyCode )
        {
            // Press gives feedback; release performs the action. The queue is built on both, but
            // only used on release.
            case KeyEvent.VK_ENTER:
                // ENTER switches to the mapped playlist on release.
                
                queue = new PlaylistQueue( pages[currentPage].items[currentSelection].target );
                
                if( pressed )
                {
                    // Redraw the current selection in the active color.
                    
                    highlightSelection( currentSelection, true, true );
                    
                    // Play the selection sound.
                    
                    if( soundEffectsEnabled && selectSound != null )
                    {
                        ((Clock)selectSound).stop();
                        selectSound.start();
                    }
                    
                    return;
                }
                
                // A target named "page" switches pages in the menu. Its next entry must be an
                // integer page index, or parseInt throws.
                if( queue.getName().compareToIgnoreCase( "page" ) == 0 )
                {
                    // Detect switching to a redirect page.
                    // If found then switch to that page and return.
                    
                    currentSelection = 0;
                    goToPage( Integer.parseInt( queue.next() ), true );
                    
                    return;
                }
                
                // activate(false) fades to black and stops the player before the chosen playlist
                // is queued.
                activate( false );
                pendingTransition = true;
                controller.startQueue( queue );
                break;
            
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
                // Arrow key support.
                // Determine closest item based on position, as direction pressed.
                // Key releases are ignored.
                
                if( !pressed )
                {
                    return;
                }
                
                // Distance is measured in thousandths of the screen between item top-left corners.
                // Items 1000 or more away are never chosen. On a tie, the earlier item wins.
                double distance = 1000;
                double tempDistance;
                // If no item lies in the pressed direction, the selection stays the same, and
                // highlightSelection redraws it without animating.
                int newSelection = currentSelection;
                
                MenuPage p = pages[currentPage];
                MenuItem m = p.items[currentSelection];
                
                for( int i = 0; i < p.items.length; i++ )
                {
                    if( i != currentSelection )
                    {
                        if( ( tempDistance = Math.sqrt( Math.pow( m.left - p.items[i].left, 2 ) + Math.pow( m.top - p.items[i].top, 2 ) ) ) < distance )
                        {
                            // If item is to the relative direction, make it the new point.
                            
                            if( ( keyCode == KeyEvent.VK_LEFT && p.items[i].left < m.left ) ||
                                ( keyCode == KeyEvent.VK_RIGHT && p.items[i].left > m.left ) ||
                                ( keyCode == KeyEvent.VK_UP && p.items[i].top < m.top ) ||
                                ( keyCode == KeyEvent.VK_DOWN && p.items[i].top > m.top ) )
                            {
                                newSelection = i;
                                distance = tempDistance;
                            }
                        }
                    }
                }
                
                // After determining the new selection, over-draw the selection
                // border to have a zoom effect from the old to the new selection.
                
                highlightSelection( newSelection, false, true );
                break;
            
            default:
                MenuXlet.log( this, "unknown key" );
                break;
        }
    }
    
    /**
     * Synchronized so player events do not interleave their fades and redraws. PLAYBACK_STARTED
     * completes a pending fade; PLAYBACK_STOPPED activates the menu.
     */
    public final synchronized void menuVideoEvent( int code )
    {
        switch( code )
        {
            case PLAYBACK_STARTED:
                if( pendingTransition )
                {
                    pendingTransition = false;
                    
                    screen.present();
                }
                
                if( pendingFadeIn )
                {
                    pendingFadeIn = false;
                    
                    // Fade the new page in from black.
                    
                    Dimension d = screen.getBufferSize();
                    Graphics g = screen.getBackGraphics();
                    
                    long startTime = System.currentTimeMillis();
                    // With fadeInTime 0, steps is 0 and the loop never runs, so the division by
                    // steps is never reached.
                    int steps = (int)(fadeInTime * screen.getFrameRate());
                    int i = 0;
                    
                    for( i = 0; i < steps; i++ )
                    {
                        if( !GraphicsBuffer.throttle( startTime, i ) )
                        {
                            continue;
                        }
                        
                        g.setColor( new Color( 0x00, 0x00, 0x00, ( 255 * ( steps - i ) ) / steps ) );
                        g.fillRect( 0, 0, d.width, d.height );
                        
                        screen.present();
                    }
                    
                    // The highlight is drawn only after the fade-in, without animation, so it is
                    // not covered by the black frames.
                    highlightSelection( currentSelection, false, false );
                }
                
                break;
                
            case PLAYBACK_STOPPED:
                activate( true );
                
                break;
        }
    }
    
    /**
     * Must run before each parse pass so that the counting and indexing restart from the first
     * page.
     */
    public final void startDocument()
    {
        pageIndex = 0;
        selectionIndex = 0;
    }
    
    /**
     * Called with an element name and its attributes. In pass 2 an element's attributes are read
     * before endElement advances the indexes for it.
     */
    public final void startElement( String s, Hashtable attributes )
    {
        switch( parseState )
        {
            case 0: // Count the pages.
            {
                if( s.compareToIgnoreCase( "page" ) == 0 )
                {
                    pageIndex++;
                }
                
                break;
            }
            
            case 1: // Count the selections of each page.
            {
                if( s.compareToIgnoreCase( "selection" ) == 0 )
                {
                    selectionIndex++;
                }
                
                break;
            }
            
            case 2: // Read-in attributes.
            {
                if( s.compareToIgnoreCase( "introduction" ) == 0 )
                {
                    if( attributes.containsKey( "stream" ) )
                    {
                        introductionStream = attributes.get( "stream" ).toString();
                    }
                }
                else if( s.compareToIgnoreCase( "menu-sound-effects" ) == 0 )
                {
                    if( attributes.containsKey( "enabled" ) )
                    {
                        // Only the value 1 enables the sounds; any other integer disables them.
                        // Non-numeric values throw.
                        int flag = Integer.parseInt( attributes.get( "enabled" ).toString() );
                        
                        if( flag == 1 )
                        {
                            soundEffectsEnabled = true;
                        }
                        else
                        {
                            soundEffectsEnabled = false;
                        }
                    }
                }
				else if( s.compareToIgnoreCase( "no-menu-playlist" ) == 0 )
				{
					// Optional tag that provides a playlist to play
					// instead of showing the menu.
					
					if( attributes.containsKey( "target" ) )
					{
						menuTarget = attributes.get( "target" ).toString();
					}
				}
                else if( s.compareToIgnoreCase( "selection-properties" ) == 0 )
                {
                    if( attributes.containsKey( "highlightColor" ) )
                    {
                        // Color.decode takes forms such as "#rrggbb" or "0xrrggbb". Alpha is
                        // forced to opaque later, in highlightSelection.
                        highlightColor = Color.decode( attributes.get( "highlightColor" ).toString() );
                    }
                    
                    if( attributes.containsKey( "activeColor" ) )
                    {
                        activeColor = Color.decode( attributes.get( "activeColor" ).toString() );
                    }
                    
                    if( attributes.containsKey( "thickness" ) )
                    {
                        // Read before the corners are built, so it also sets the size of the
                        // cached corner images.
                        thickness = Integer.parseInt( attributes.get( "thickness" ).toString() );
                    }
                }
                else if( s.compareToIgnoreCase( "page" ) == 0 )
                {
                    if( attributes.containsKey( "stream" ) )
                    {
                        // Read before endElement advances pageIndex for this page, so it writes
                        // to the current page.
                        pages[pageIndex].name = attributes.get( "stream" ).toString();
                    }
                }
                else if( s.compareToIgnoreCase( "selection" ) == 0 )
                {
                    if( attributes.containsKey( "type" ) )
                    {
                        String type = attributes.get( "type" ).toString();
                        
                        if( type.compareToIgnoreCase( "rectangle-outline" ) == 0 )
                        {
                            pages[pageIndex].items[selectionIndex].type = 0;
                        }
                        else if( type.compareToIgnoreCase( "rectangle-fill" ) == 0 )
                        {
                            pages[pageIndex].items[selectionIndex].type = 2;
                        }
                        else if( type.compareToIgnoreCase( "image" ) == 0 )
                        {
                            pages[pageIndex].items[selectionIndex].type = 1;
                        }
                        else
                        {
                            // An unknown type gets type -1, which highlightSelection draws as
                            // nothing.
                            pages[pageIndex].items[selectionIndex].type = -1;
                        }
                    }
                    
                    if( attributes.containsKey( "left" ) )
                    {
                        pages[pageIndex].items[selectionIndex].left = Integer.parseInt( attributes.get( "left" ).toString() );
                    }
                    
                    if( attributes.containsKey( "top" ) )
                    {
                        pages[pageIndex].items[selectionIndex].top = Integer.parseInt( attributes.get( "top" ).toString() );
                    }
                    
                    if( attributes.containsKey( "right" ) )
                    {
                        pages[pageIndex].items[selectionIndex].right = Integer.parseInt( attributes.get( "right" ).toString() );
                    }
                    
                    if( attributes.containsKey( "bottom" ) )
                    {
                        pages[pageIndex].items[selectionIndex].bottom = Integer.parseInt( attributes.get( "bottom" ).toString() );
                    }
                    
                    // target is the playlist queue text used on ENTER. A target of "page" followed
                    // by a number switches pages.
                    if( attributes.containsKey( "target" ) )
                    {
                        pages[pageIndex].items[selectionIndex].target = attributes.get( "target" ).toString();
                    }
                    
                    if( attributes.containsKey( "file" ) )
                    {
                        pages[pageIndex].items[selectionIndex].file = attributes.get( "file" ).toString();
                    }
                }
                
                break;
            }
        }
    }
    
    /**
     * Receives element names during parsing. Each pass counts or allocates differently, as set by
     * parseState.
     */
    public final void endElement( String s )
    {
        switch( parseState )
        {
            case 0:
                // Allocate the pages once all of them have been counted.
                {
                    // The "menu" element reaches here only after all pages have been counted, so
                    // pageIndex is then the page total.
                    if( s.compareToIgnoreCase( "menu" ) == 0 )
                    {
                        pages = new MenuPage[pageIndex];
                        
                        for( int i = 0; i < pages.length; i++ )
                        {
                            pages[i] = new MenuPage();
                        }
                    }
                    
                    break;
                }
            
            case 1:
            {
                if( s.compareToIgnoreCase( "page" ) == 0 )
                {
                    // Reached after this page's selections were counted, so selectionIndex is its
                    // item total. The counters then advance to the next page.
                    pages[pageIndex].items = new MenuItem[selectionIndex];
                    
                    for( int i = 0; i < pages[pageIndex].items.length; i++ )
                    {
                        pages[pageIndex].items[i] = new MenuItem();
                    }
                    
                    pageIndex++;
                    selectionIndex = 0;
                }
                
                break;
            }
            
            case 2:
            {
                // Same advancing as in pass 1, so pass 2 lands on the arrays allocated there.
                if( s.compareToIgnoreCase( "page" ) == 0 )
                {
                    pageIndex++;
                    selectionIndex =  0;
                }
                else if( s.compareToIgnoreCase( "selection" ) == 0 )
                {
                    selectionIndex++;
                }
                
                break;
            }
        }
    }
    
    public final void endDocument()
    {
    }
    
    public final void text( String s )
    {
    }
}
