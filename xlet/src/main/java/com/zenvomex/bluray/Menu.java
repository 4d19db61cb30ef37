package com.zenvomex.bluray;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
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

public class Menu implements XMLDocHandler, MenuVideoListener
{
	// Menu state machine states
	final private static int STATE_PAGE_COUNT      = 0; // read in the number of pages in the menu's XML right after startup
	final private static int STATE_SELECTION_COUNT = 1; // read in the number off selections on each page of the menu
	final private static int STATE_FINAL           = 2; // read in the main menu XML document finally
	
	// Properties
	private int        state                      = STATE_PAGE_COUNT;
	private String     introductionStream         = "";
	private String     noMenuPlaylist             = "";
	private boolean    noMenuPlaylistPlayed       = false;
	private MenuPage[] menuPage                   = null;
	private GraphicsBuffer  menuGraphics;
	private int        currentPageIndex           = 0;
	private int        currentSelectionIndex      = 0;
	private PlaylistPlayer  streamPlayer;
	private boolean    menuVisible                = false;
	private Color      selectionHighlightColor    = new Color(255, 0, 0); // red
	private Color      selectionActiveColor       = new Color(255, 255, 0); // yellow
	private int        selectionThickness         = 10;
	private boolean    needClear                  = false;
	private boolean    needFadeIn                 = false;
	private boolean    playMenuSoundEffects       = true;
	private double     needFadeInTime             = 0.0;
	private Player     soundSwish                 = null;
	private Player     soundClick                 = null;
	
	private BufferedImage cornerImageTopLeft    = null;
	private BufferedImage cornerImageTopRight   = null;
	private BufferedImage cornerImageBottomLeft = null;
	private BufferedImage cornerImageBottomRight = null;
   
	//-----------------------------------------------------------------------------------------
	// Curves to make animations not just linear
	//-----------------------------------------------------------------------------------------
	private double[] accelerationCurve =
	{
		 0.000000000,0.100000000,0.141421356,0.173205081,0.200000000,0.223606798,0.244948974,0.264575131,
		 0.282842712,0.300000000,0.316227766,0.331662479,0.346410162,0.360555128,0.374165739,0.387298335,
		 0.400000000,0.412310563,0.424264069,0.435889894,0.447213595,0.458257569,0.469041576,0.479583152,
		 0.489897949,0.500000000,0.509901951,0.519615242,0.529150262,0.538516481,0.547722558,0.556776436,
		 0.565685425,0.574456265,0.583095189,0.591607978,0.600000000,0.608276253,0.616441400,0.624499800,
		 0.632455532,0.640312424,0.648074070,0.655743852,0.663324958,0.670820393,0.678232998,0.685565460,
		 0.692820323,0.700000000,0.707106781,0.714142843,0.721110255,0.728010989,0.734846923,0.741619849,
		 0.748331477,0.754983444,0.761577311,0.768114575,0.774596669,0.781024968,0.787400787,0.793725393,
		 0.800000000,0.806225775,0.812403840,0.818535277,0.824621125,0.830662386,0.836660027,0.842614977,
		 0.848528137,0.854400375,0.860232527,0.866025404,0.871779789,0.877496439,0.883176087,0.888819442,
		 0.894427191,0.900000000,0.905538514,0.911043358,0.916515139,0.921954446,0.927361850,0.932737905,
		 0.938083152,0.943398113,0.948683298,0.953939201,0.959166305,0.964365076,0.969535971,0.974679434,
		 0.979795897,0.984885780,0.989949494,0.994987437
	};
	
	private double[] bounceCurve =
	{
		 0.000000000,0.039600000,0.078400000,0.116400000,0.153600000,0.190000000,0.225600000,0.260400000,
		 0.294400000,0.327600000,0.360000000,0.391600000,0.422400000,0.452400000,0.481600000,0.510000000,
		 0.537600000,0.564400000,0.590400000,0.615600000,0.640000000,0.663600000,0.686400000,0.708400000,
		 0.729600000,0.750000000,0.769600000,0.788400000,0.806400000,0.823600000,0.840000000,0.855600000,
		 0.870400000,0.884400000,0.897600000,0.910000000,0.921600000,0.932400000,0.942400000,0.951600000,
		 0.960000000,0.967600000,0.974400000,0.980400000,0.985600000,0.990000000,0.993600000,0.996400000,
		 0.998400000,0.999600000,1.000000000,0.999600000,0.998400000,0.996400000,0.993600000,0.990000000,
		 0.985600000,0.980400000,0.974400000,0.967600000,0.960000000,0.951600000,0.942400000,0.932400000,
		 0.921600000,0.910000000,0.897600000,0.884400000,0.870400000,0.855600000,0.840000000,0.823600000,
		 0.806400000,0.788400000,0.769600000,0.750000000,0.729600000,0.708400000,0.686400000,0.663600000,
		 0.640000000,0.615600000,0.590400000,0.564400000,0.537600000,0.510000000,0.481600000,0.452400000,
		 0.422400000,0.391600000,0.360000000,0.327600000,0.294400000,0.260400000,0.225600000,0.190000000,
		 0.153600000,0.116400000,0.078400000,0.039600000
	};
	
	/**
	 * Load the menu into memory. Parse the menu's XML metadata and store it
	 * for future reference.
	 */
	Menu(GraphicsBuffer newGraphics)
	{
		menuGraphics = newGraphics;
		// 1st load the menu.
		// Get the number of pages defined in the XML.
		try
		{			
			String menuFilePath = MenuXlet.serviceDomain.getMountPoint().getAbsolutePath(); // this gets us the mount point, and we must append the filename ourselves.
			menuFilePath += "/main.md";

			// Open and close the file once before parsing it.
			BufferedReader in = new BufferedReader(new FileReader(menuFilePath));
			in.close();
			
			// Parse XML
			// state: STATE_PAGE_COUNT
			state = STATE_PAGE_COUNT;
			XMLParser.parse(this, new FileReader(menuFilePath));
		
			// state: STATE_SELECTION_COUNT
			// For the 2nd pass, allocate the selection arrays. (This depends on the number of pages
			// being previously defined).
			state = STATE_SELECTION_COUNT;
			XMLParser.parse(this, new FileReader(menuFilePath));
			
			// state: final pass
			state = STATE_FINAL;
			// The final pass fills menuPage[pageCount].menuSelection[selectionCount]; both
			// counters are reset by startDocument and advanced only in endElement, so an element's
			// attributes land in the slot of the page and selection that enclose it.
			XMLParser.parse(this, new FileReader(menuFilePath));
		}
		catch (Exception ex)
		{
			// Logs
			MenuXlet.log(this, "exception loading main.md: " + ex.getMessage() + " " + ex);
		}
		
		// Load the corners for rendering the selection rectangles
		try
		{
			// The corner image is drawn at twice the thickness, with 8 pixels of padding, and is
			// then scaled back down. For example, thickness 10 gives 28x28, scaled to 10*28/20 =
			// 14x14 before the blur.
			int tempSize = 2*selectionThickness;
			int tempSizePadding = 8;
			BufferedImage image = menuGraphics.createBuffer(tempSize+tempSizePadding, tempSize+tempSizePadding); // extra room for the blurring
			if (image != null)
			{
				Graphics2D g = image.createGraphics();
				g.setComposite(AlphaComposite.Src);
				g.setColor(selectionHighlightColor);
				// The arc is centred on the image's left edge, offset down by the padding, so its
				// top-right quadrant fills the image. This becomes the top-right corner, and the
				// others are mirrored from it.
				g.fillArc(-tempSize, tempSizePadding, 2*tempSize, 2*tempSize, 0, 90);
				g.dispose();
				g = null;

				// Scaling by thickness/tempSize brings the arc radius back to selectionThickness
				// while keeping the padding proportional for the blur.
				BufferedImage scaledImage = menuGraphics.scaleImage(image, selectionThickness*(tempSize+tempSizePadding)/tempSize, selectionThickness*(tempSize+tempSizePadding)/tempSize);
				image.flush();
				image = null;
				BufferedImage blurredImage = menuGraphics.blur(scaledImage, 3);
				scaledImage.flush();
				scaledImage = null;
				
				cornerImageTopRight = blurredImage;
				cornerImageTopLeft = menuGraphics.flipImage(cornerImageTopRight, true, false);
				cornerImageBottomRight = menuGraphics.flipImage(cornerImageTopRight, false, true);
				cornerImageBottomLeft = menuGraphics.flipImage(cornerImageTopRight, true, true);
			}
		}
		catch(Exception ex)
		{
			// If any step fails, all four corners stay null, so drawSelectionRectangle falls back
			// to square boxes instead of drawing a partial set.
			cornerImageTopLeft = null;
			cornerImageTopRight = null;
			cornerImageBottomLeft = null;
			cornerImageBottomRight = null;
		}

		//------------ Load other menu assets -------------
		// 1st Create the stream player interface
		streamPlayer = new PlaylistPlayer(this);

		// The starting selection is the page's defaultSelectionID, or index 0 if no selection has
		// that id. The loop assumes page 0 has a selection array, which the second pass allocates
		// for every closed page.
		currentPageIndex = 0;
		currentSelectionIndex = 0;
		if (menuPage != null)
		{
			MenuPage currentPage = menuPage[currentPageIndex];
			for (int i = 0; i < currentPage.menuSelection.length; ++i)
			{
				if (currentPage.menuSelection[i].id == currentPage.defaultSelectionID)
				{
					currentSelectionIndex = i;
					break;
				}
			}
		}

		// Load the menu sound effects
		if (playMenuSoundEffects)
		{
			soundClick = loadSoundPlayer(0);
			soundSwish = loadSoundPlayer(1);
		}

		// The introduction stream plays before the menu. The menu is then shown once control
		// returns, through menuVideoEvent case PLAYBACK_STOPPED.
		if (introductionStream.length() > 0) // we go right into player
		{
			streamPlayer.startQueue(new PlaylistQueue("stream:" + introductionStream));
		}
		else
		{
			// we show the menu first
			showMenu(true);
		}
	}
	
	private Player loadSoundPlayer(int i)
	{
		Player player = null;
		try
		{	
			BDLocator bdLocator = new BDLocator("bd://SOUND:0" + i);
			javax.media.MediaLocator mediaLocator = new MediaLocator(bdLocator);
			player = Manager.createPlayer(mediaLocator.getURL());
		}
		catch(Exception ex)
		{
			MenuXlet.log(this, "loadSound Exception! " + ex.getMessage());
		}
		return player;
	}

	/**
	 * Show or hide menu.
	 * 
	 * @param vis is the menu visible?
	 */
	public void showMenu(boolean vis)
	{
		menuVisible = vis;
		// Check if we have a no-menu-playlist playlist
		if (noMenuPlaylist.length() > 0)
		{
			// Play the playlist only once
			if (!vis)
			{
				return;
			}

			if (!noMenuPlaylistPlayed)
			{
				streamPlayer.startQueue(new PlaylistQueue(noMenuPlaylist));
			}
			else
			{
				Dimension d = menuGraphics.getBufferSize();
				Graphics2D bufferG = menuGraphics.getBackGraphics();
				bufferG.setColor(new Color(0, 0, 0, 255));
				bufferG.fillRect(0, 0, d.width, d.height);
				menuGraphics.present(); // done rendering this frame
			}
			noMenuPlaylistPlayed = true;
			return;
		}
		// Check for hide or show menu
		if (vis)
		{
			if (menuPage != null) setPage(currentPageIndex, false);
		}
		else
		{
			transitionFadeOut(0.5);
			// needClear makes the next stream-started event clear the screen once the new stream
			// is up.
			needClear = true;
			streamPlayer.stopPlayer();
		}
	}

	/**
	 * Load menu page into memory. Play the stream.
	 * @param pageIndex page to load
	 * @param needCleanUp did we just come from a stream play?
	 */
	public void setPage(int pageIndex, boolean needCleanUp)
	{
		// Fade out and stop the current video, or just blank the screen
		if (needCleanUp)
		{
			transitionFadeOut(0.5);
			streamPlayer.stopPlayer();
		}
		else
		{
			blankScreen();
		}

		currentPageIndex = pageIndex;
		// The fade-in and the redraw of the selection wait until the page stream has started,
		// which menuVideoEvent signals.
		needFadeIn = true; // Trigger state machine in menu videoevent
		needFadeInTime = 0.5;

		// menuPage must be non-null here. Page streams are given the ",loop" option so the
		// background keeps playing while the menu is shown.
		streamPlayer.startQueue(new PlaylistQueue("stream:" + menuPage[currentPageIndex].name + ",loop"));
	}

	/**
	 * Render a selectable menu item.
	 * @param bufferG graphics to draw into
	 * @param color color highlight or active
	 * @param selectionThickness  size of highlight
	 * @param left position from menu page window
	 * @param top position from menu page window
	 * @param right position from menu page window
	 * @param bottom position from menu page window
	 * @param highQuality do we draw the blurred corner images
	 */
	public void drawSelectionRectangle(Graphics2D bufferG, Color color, int selectionThickness, int left, int top, int right, int bottom, boolean highQuality)
	{

		bufferG.setColor(color);
		// Only the top-left corner is checked, because the constructor sets all four corners
		// together or clears all four.
		if (cornerImageTopLeft == null) // do a quick box if no image exists
		{
			bufferG.fillRect(left-selectionThickness, top-selectionThickness, selectionThickness, bottom-top+2*selectionThickness);
			bufferG.fillRect(left, top-selectionThickness, right-left, selectionThickness);
			bufferG.fillRect(right, top-selectionThickness, selectionThickness, bottom-top+2*selectionThickness);
			bufferG.fillRect(left, bottom, right-left, selectionThickness);
		}
		else
		{
			// With corners, the side bars span only top..bottom and leave the corner squares to
			// the images or arcs. Without corners, the left and right bars are extended so the box
			// closes.
			bufferG.fillRect(left-selectionThickness, top, selectionThickness, bottom-top);
			bufferG.fillRect(left, top-selectionThickness, right-left, selectionThickness);
			bufferG.fillRect(right, top, selectionThickness, bottom-top);
			bufferG.fillRect(left, bottom, right-left, selectionThickness);
			
			if (highQuality)
			{
				bufferG.drawImage(cornerImageTopLeft, left-cornerImageTopLeft.getWidth(), top-cornerImageTopLeft.getHeight(), null);
				bufferG.drawImage(cornerImageTopRight, right, top-cornerImageTopRight.getHeight(), null);
				bufferG.drawImage(cornerImageBottomRight, right, bottom, null);
				bufferG.drawImage(cornerImageBottomLeft, left-cornerImageBottomLeft.getWidth(), bottom, null);
			}
			else // draw a solid outline, (saves space)
			{
		    bufferG.fillArc(left-selectionThickness, top-selectionThickness, 2*selectionThickness, 2*selectionThickness, 90, 90);  // top left OK
			bufferG.fillArc(right-selectionThickness, top-selectionThickness, 2*selectionThickness, 2*selectionThickness, 0, 90);   // top right OK
			bufferG.fillArc(right-selectionThickness, bottom-selectionThickness, 2*selectionThickness, 2*selectionThickness, 270, 90);	 // bottom right OK
			bufferG.fillArc(left-selectionThickness, bottom-selectionThickness, 2*selectionThickness, 2*selectionThickness, 180, 90);	 // bottom left OK
			}
		}
	}
	/**
	 * Set which button is highlighted on the screen.
	 * @param selectionIndex 
	 * @param isActive 
	 * @param animated 
	 */
	public void setSelection(int selectionIndex, boolean isActive, boolean animated)
	{
		Graphics2D bufferG = menuGraphics.getBackGraphics();
		MenuSelection newSelection = menuPage[currentPageIndex].menuSelection[selectionIndex];
		Dimension d = menuGraphics.getBufferSize();
		// Selection coordinates are in thousandths of the screen. For example, left="531" on a
		// 1920-wide screen gives 1019 pixels.
		int stopLeft   = (d.width*newSelection.left)/1000; 
		int stopRight  = (d.width*newSelection.right)/1000;
		int stopTop    = (d.height*newSelection.top)/1000; 
		int stopBottom = (d.height*newSelection.bottom)/1000; 

		// Pick the color to highlight/active the selection
		Color color;
		if (isActive == true)
		{
			color = new Color(selectionActiveColor.getRed(), selectionActiveColor.getGreen(), selectionActiveColor.getBlue(), 255);
		}
		else
		{
			color = new Color(selectionHighlightColor.getRed(), selectionHighlightColor.getGreen(), selectionHighlightColor.getBlue(), 255);
		}

		//---- Animate button selection boxes
		// Only move to selections if they are new ones
		if (animated && (selectionIndex != currentSelectionIndex))
		{						
			MenuSelection currentSelection = menuPage[currentPageIndex].menuSelection[currentSelectionIndex];
			
			int startLeft = (d.width*currentSelection.left)/1000; 
			int startRight = (d.width*currentSelection.right)/1000; 
			int startTop = (d.height*currentSelection.top)/1000; 
			int startBottom = (d.height*currentSelection.bottom)/1000; 
			
			// Start playing SWISH() sound
			if (playMenuSoundEffects)
			{
				// Play the swish sound
				try
				{
					((Clock)soundSwish).stop();
					soundSwish.start();
				}
				catch(Exception ex)
				{
				}
			}			

			// Animate the move over a fixed number of frames
			long frame = System.currentTimeMillis();
			// The move lasts 0.15 seconds; at 30 frames per second this gives 4 frames. A frame
			// rate below about 7 gives 0 frames, which skips the animation and avoids the division
			// by frameCount below.
			int frameCount = (int) (0.15*menuGraphics.getFrameRate());

			// A nice smooth acceleration all over the screen, with a bounce on top
			double bounceCoefficient = d.height*(0.02);
			Color shadowColor = new Color(0,0,0,50);
			for (int i=0; i < frameCount; ++i)
			{
				if (GraphicsBuffer.throttle(frame, i))
				{

					// Traverse from starting point to end position
					double progress = accelerationCurve[(100*i)/frameCount];
					
					int top, bottom, left, right, shadowTop, shadowBottom, shadowLeft, shadowRight;
					left = shadowLeft = startLeft + (int)(progress*(stopLeft-startLeft));
					top = shadowTop = startTop + (int)(progress*(stopTop-startTop));
					right = shadowRight = startRight + (int)(progress*(stopRight-startRight));
					bottom = shadowBottom = startBottom + (int)(progress*(stopBottom-startBottom));

      			// Very nice bounce
      			left   -= bounceCoefficient*bounceCurve[(100*i)/frameCount];
      			top    -= bounceCoefficient*bounceCurve[(100*i)/frameCount];
      			right  += bounceCoefficient*bounceCurve[(100*i)/frameCount];
      			bottom += bounceCoefficient*bounceCurve[(100*i)/frameCount];

      			// Create a shadow around the highlighted button
      			// Shadow is offset from button
      			shadowLeft   += bounceCoefficient*bounceCurve[(100*i)/frameCount]/20;
      			shadowTop    += bounceCoefficient*bounceCurve[(100*i)/frameCount]/20;
      			shadowRight  -= bounceCoefficient*bounceCurve[(100*i)/frameCount]/20;
      			shadowBottom -= bounceCoefficient*bounceCurve[(100*i)/frameCount]/20;
      			
      			// Draw THE SHADOW
      			drawSelectionRectangle(bufferG, shadowColor, selectionThickness, shadowLeft, shadowTop, shadowRight, shadowBottom, false);
      			
      			// USUAL COLOR
	      		drawSelectionRectangle(bufferG, color, selectionThickness, left, top, right, bottom, false);
      			
					menuGraphics.present(); // done rendering this frame
				}
			}
		} // END BUTTON SELECTION ANIMATION

		// RENDER our selection
		bufferG.setColor(color);
		switch (newSelection.type)
		{
			case 0: // rectangle outline
			{
				// Rectangle border
				drawSelectionRectangle(bufferG, color, selectionThickness, stopLeft, stopTop, stopRight, stopBottom, !isActive);
				break;
			}
			case 1: // image
			{
				// Simply draw the image at the location.
				Image image = menuGraphics.loadImageFile(newSelection.file);
				if (image != null)
				{
					bufferG.drawImage(image , (newSelection.left*d.width)/1000, (newSelection.top*d.height)/1000, null);
				}
				break;
			}
			case 2: // rectangle fill
			{
				// Solid fill for a rectangle
				bufferG.fillRect(stopLeft, stopTop, stopRight-stopLeft, stopBottom-stopTop);
				break;
			}
		}
		menuGraphics.present(); // done rendering this frame
		
		// This is updated last, so during the animation currentSelectionIndex still names the
		// starting box.
		currentSelectionIndex = selectionIndex;
	}

	public void blankScreen()
	{
		Dimension d = menuGraphics.getBufferSize();
		Graphics2D bufferG = menuGraphics.getBackGraphics();
		bufferG.setColor(new Color(0, 0, 0, 255));
		bufferG.fillRect(0, 0, d.width, d.height);
		menuGraphics.present(); // done rendering this frame
	}

	/**
	 * Fade out the graphics before playing the HST stream.
	 * @param seconds time of the fade out effect.
	 */
	public void transitionFadeOut(double seconds)
	{
		//-----------------------------------------------------------
		// For fading, use the full frame rate
		//-----------------------------------------------------------
	   int frameCount = (int) (seconds * menuGraphics.getFrameRate());
	   long frame = System.currentTimeMillis(); // synch start time
		Dimension d = menuGraphics.getBufferSize();
		Graphics2D bufferG = menuGraphics.getBackGraphics();
		for (int i=0; i < frameCount; ++i)
		{
			if (GraphicsBuffer.throttle(frame, i)) // is it time to display a frame yet?
			{
				// Go from transparent to opaque
				bufferG.setColor(new Color(0, 0, 0, 255*i/frameCount));
				bufferG.fillRect(0, 0, d.width, d.height);
				menuGraphics.present(); // done rendering this frame
			}
		}		
	}

	/**
	 * Fade in the menu graphics
	 * @param seconds of fade effect.
	 */
	public void transitionFadeIn(double seconds)
	{
		//-----------------------------------------------------------
		// For fading, use the full frame rate
		//-----------------------------------------------------------
	   int frameCount = (int) (seconds * menuGraphics.getFrameRate());
	   long frame = System.currentTimeMillis(); // synch start time
		Dimension d = menuGraphics.getBufferSize();
		Graphics2D bufferG = menuGraphics.getBackGraphics();
		for (int i=0; i < frameCount; ++i)
		{
			if (GraphicsBuffer.throttle(frame, i)) // is it time to display a frame yet?
			{
				// Go from black opaqueness to transparency
				bufferG.setColor(new Color(0, 0, 0, 255*(frameCount-i)/frameCount));
				bufferG.fillRect(0, 0, d.width, d.height);
				menuGraphics.present(); // done rendering this frame
			}
		}		
	}

	/**
	 * Handle a remote control key event.
	 * @param keyCode 
	 * @param pressed 
	 */
	public void handleKey(int keyCode, boolean pressed)
	{
		// The popup menu key works even when the menu is hidden, so it can recover from a playlist
		// that never returns control. It does nothing when a no-menu playlist is configured.
		if (keyCode == 461) // popup menu key
		{
			// A hotkey back to the menu system.
			// A manual override, if a bad HST playlist kept the menu from displaying
			if (noMenuPlaylist.length() == 0)
			{
				transitionFadeOut(0.5);
				showMenu(true);
			}
			return;
		}
		if (!menuVisible)
		{
			return; // don't accept keypresses if our window is not in front
		}
		
		if (menuPage == null) return;

		switch (keyCode)
		{
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
			{
				// Navigation only reacts to key presses, not releases
				if (!pressed) return;
				
				int newSelection = currentSelectionIndex;
				MenuPage page = menuPage[currentPageIndex];
				MenuSelection selection = page.menuSelection[currentSelectionIndex];
				int destinationID = -1;
				switch (keyCode)
				{
					case KeyEvent.VK_LEFT:
					{
						destinationID = selection.navigateLeft;
						break;
					}
					case KeyEvent.VK_UP:
					{
						destinationID = selection.navigateUp;
						break;
					}
					case KeyEvent.VK_RIGHT:
					{
						destinationID = selection.navigateRight;
						break;
					}
					case KeyEvent.VK_DOWN:
					{
						destinationID = selection.navigateDown;
						break;
					}
				}

				// A negative navigate id means no neighbour in that direction. If the id matches
				// no selection, the current one is kept, and the last match wins on duplicate ids.
				if (destinationID >= 0)
				{
					for (int i=0; i < page.menuSelection.length; ++i)
					{
						if (destinationID == page.menuSelection[i].id)
						{
							newSelection = i;
						}
					}
					setSelection(newSelection, false, true);
				}
				break;				
			}
			case KeyEvent.VK_ENTER:
			{
				// ENTER
				// Did the user press 'ENTER'?
				PlaylistQueue playlist = new PlaylistQueue(menuPage[currentPageIndex].menuSelection[currentSelectionIndex].target);
				if (pressed)
				{
					setSelection(currentSelectionIndex, true, true);

					// Start the sound coordinated with the animation
					if (playMenuSoundEffects && soundClick != null)
					{
						// Play the click sound
						((Clock)soundClick).stop();
						soundClick.start();
					}
				}
				else 
				{
					if (playlist.getName().compareToIgnoreCase("page") == 0)
					{
						// A "page" target holds the zero-based page index, which is resolved to
						// that page's default selection before switching.
						int nextPageIndex = Integer.parseInt(playlist.next());
						
						currentSelectionIndex = 0;
						for (int i=0; i < menuPage[nextPageIndex].menuSelection.length; ++i)
						{
							if (menuPage[nextPageIndex].menuSelection[i].id == menuPage[nextPageIndex].defaultSelectionID)
							{
								currentSelectionIndex = i;
								break;
							}
						}
						setPage(nextPageIndex, true);
					}
					else // else we playback whatever was specified as our HST playlist
					{
						// Selection targets play as given; menu page streams loop.
						showMenu(false);
						needClear = true; // Tells menuVideoEvent 
						                  // that the state machine to clear the screen is active.

						streamPlayer.startQueue(playlist);
					}
				}
				break;
			}
			default:
			{
				MenuXlet.log(this, "unknown key");
				break;
			}
		}
	}
	
	//-------------------------------------------------------------------
	// State machine for synchronous screen operations
	// The GUI thread has to wake up to update the screen, etc.
	//-------------------------------------------------------------------

	synchronized public void menuVideoEvent(int event)
	{
		switch (event)
		{
			case PLAYBACK_STARTED: // stream started
			{
				// We want to CLEAR the screen one TIME after the event comes
				// back from the GUI thread.
				if (needClear == true)
				{
					needClear = false; // We've made a change. Now restore the flag
					menuGraphics.present();
				}

			   if (needFadeIn == true)
			   {
			   	needFadeIn = false; // We've made a change. Now restore the flag
					transitionFadeIn(needFadeInTime);
					setSelection(currentSelectionIndex, false, false);
				}
				break;
			}
			case PLAYBACK_STOPPED: // control returned to the menu
			{
				showMenu(true);
				break;
			}
		}
	}

	//===============================================================
	// Parse the BHDMV XML File
	//===============================================================
	private int pageCount = 0;
	private int selectionCount = 0;

	/**
	  * The startDocument() and endDocument() methods are called at the
	  * start and end of the document.
	  */
	public void startDocument()
	{
		pageCount = 0;
		selectionCount = 0;
	}

	public void endDocument()
	{
	}

	/**
	  * This method will be called for each element open tag such as
	  * <element attr="blah">
	  *
	  * @param elem The element's name.
	  * @param attributes A Hashtable with all attributes, as key value pairs.
	  */
	@SuppressWarnings("unchecked")
	public void startElement(String elem, Hashtable attributes)
	{
		int i;
		switch (state)
		{
			//==================================================================
			// We are probing to find how many pages and how many selections
			// are in our menu.
			//==================================================================
			case STATE_PAGE_COUNT:
			{
				// Counts every page element in the document; the array is allocated when </menu>
				// closes.
				if (elem.compareToIgnoreCase("page") == 0)
				{
					++pageCount;
				}
				break;
			}
			case STATE_SELECTION_COUNT:
			{
				// Count '<selection' elements
				if (elem.compareToIgnoreCase("selection") == 0)
				{
					++selectionCount;
				}
				break;
			}
			case STATE_FINAL:
			{
				//===========================================================
				// Parse the menu into a menuPage object
				//===========================================================
				MenuXlet.log(this, "\telement=" + elem);
				
				if (elem.compareToIgnoreCase("introduction") == 0)
				{
					if (attributes.containsKey("stream"))
					{
						introductionStream = attributes.get("stream").toString();
					}
				}					
				else if (elem.compareToIgnoreCase("menu-sound-effects") == 0)
				{
					if (attributes.containsKey("enabled"))
					{
						i =  Integer.parseInt(attributes.get("enabled").toString());
						if (i == 1)
						{
							playMenuSoundEffects = true;
						}
						else
						{
							playMenuSoundEffects = false;
						}
					}
				}					
				else if (elem.compareToIgnoreCase("no-menu-playlist") == 0)
				{
					if (attributes.containsKey("target"))
					{
						noMenuPlaylist = attributes.get("target").toString();
					}
				}					
				else if (elem.compareToIgnoreCase("selection-properties") == 0)
				{
					if (attributes.containsKey("highlightColor"))
					{
						selectionHighlightColor = Color.decode(attributes.get("highlightColor").toString());
					}
					if (attributes.containsKey("activeColor"))
					{
						selectionActiveColor = Color.decode(attributes.get("activeColor").toString());
					}
					if (attributes.containsKey("thickness"))
					{
						selectionThickness = Integer.parseInt(attributes.get("thickness").toString());
					}
				}					
				else if (elem.compareToIgnoreCase("page") == 0)
				{
					// Example: stream="01-logos.hst"
					if (attributes.containsKey("stream"))
					{
						// The page element opens while pageCount still equals its index, because
						// pageCount only advances at </page>.
						menuPage[pageCount].name = attributes.get("stream").toString();
					}
				}
				else if (elem.compareToIgnoreCase("defaultSelection") == 0)
				{
					// Example: id="0"
					if (attributes.containsKey("id"))
					{
						menuPage[pageCount].defaultSelectionID = Integer.parseInt(attributes.get("id").toString());
					}
				}
				else if (elem.compareToIgnoreCase("selection") == 0)
				{
					//<selection type="rectangle-outline" id="0" left="531" top="635" right="638" bottom="692" target="stream:01-welcome.hst" 
					// navigateLeft="0" navigateUp="1" navigateRight="1" 
					//navigateDown="2"/>

					// Example: type="rectangle-outline"
					if (attributes.containsKey("type"))
					{
						String v = attributes.get("type").toString();
						if (v.compareToIgnoreCase("rectangle-outline") == 0)
						{
							menuPage[pageCount].menuSelection[selectionCount].type  = 0;
						}
						else if (v.compareToIgnoreCase("rectangle-fill") == 0)
						{
							menuPage[pageCount].menuSelection[selectionCount].type  = 2;
						}
						else if (v.compareToIgnoreCase("image") == 0)
						{
							menuPage[pageCount].menuSelection[selectionCount].type  = 1;
						}
						else // unknown type
						{
							// -1 matches no case in setSelection, so a selection of unknown type
							// is never drawn.
							menuPage[pageCount].menuSelection[selectionCount].type  = -1;
						}
					}
					
					// Example: id="0"
					if (attributes.containsKey("id"))
					{
						menuPage[pageCount].menuSelection[selectionCount].id  = Integer.parseInt(attributes.get("id").toString());
					}
					
					if (attributes.containsKey("left"))
					{
						menuPage[pageCount].menuSelection[selectionCount].left  = Integer.parseInt(attributes.get("left").toString());
					}
	
					if (attributes.containsKey("top"))
					{
						menuPage[pageCount].menuSelection[selectionCount].top  = Integer.parseInt(attributes.get("top").toString());
					}
	
					if (attributes.containsKey("right"))
					{
						menuPage[pageCount].menuSelection[selectionCount].right  = Integer.parseInt(attributes.get("right").toString());
					}
	
					if (attributes.containsKey("bottom"))
					{
						menuPage[pageCount].menuSelection[selectionCount].bottom  = Integer.parseInt(attributes.get("bottom").toString());
					}
	
					// Example: target="stream:guide.hst"
					if (attributes.containsKey("target"))
					{
						menuPage[pageCount].menuSelection[selectionCount].target = attributes.get("target").toString();
					}

					// Example: file="optional_image.jpg"
					if (attributes.containsKey("file"))
					{
						menuPage[pageCount].menuSelection[selectionCount].file = attributes.get("file").toString();
					}
					
					// navigateLeft="0" navigateUp="1" navigateRight="1" navigateDown="2"
					if (attributes.containsKey("navigateLeft"))
					{
						menuPage[pageCount].menuSelection[selectionCount].navigateLeft  = Integer.parseInt(attributes.get("navigateLeft").toString());
					}
					if (attributes.containsKey("navigateUp"))
					{
						menuPage[pageCount].menuSelection[selectionCount].navigateUp  = Integer.parseInt(attributes.get("navigateUp").toString());
					}
					if (attributes.containsKey("navigateRight"))
					{
						menuPage[pageCount].menuSelection[selectionCount].navigateRight  = Integer.parseInt(attributes.get("navigateRight").toString());
					}
					if (attributes.containsKey("navigateDown"))
					{
						menuPage[pageCount].menuSelection[selectionCount].navigateDown  = Integer.parseInt(attributes.get("navigateDown").toString());
					}
				}
				break;
			}
		}
	}

	/**
	  * The endElement() method is called whenever an element is
	  * closed, such as </element>.
	  *
	  * @param elem The element's name.
	  */
	public void endElement(String elem)
	{
		switch (state)
		{
			case STATE_PAGE_COUNT:
			{
				if (elem.compareToIgnoreCase("menu") == 0)
				{
					// Allocate our menuPage object
					if (pageCount > 0)
					{
						menuPage = new MenuPage[pageCount];
						for (int i=0; i < menuPage.length; ++i)
						{
							menuPage[i] = new MenuPage();
						}
					}
				}
				break;
			}
			case STATE_SELECTION_COUNT:
			{
				if (elem.compareToIgnoreCase("page") == 0)
				{
					// The selection count is per page: it is reset after each </page>, so each
					// array has exactly the number of selections inside that page.
					menuPage[pageCount].menuSelection = new MenuSelection[selectionCount];
					for (int i=0; i < menuPage[pageCount].menuSelection.length; ++i)
					{
						// Make sure our selection gets a home for all its properties
						menuPage[pageCount].menuSelection[i] = new MenuSelection();
					}
					++pageCount;
					selectionCount = 0;
				}
				break;
			}
			case STATE_FINAL:
			{
				if (elem.compareToIgnoreCase("page") == 0)
				{
					++pageCount;
					selectionCount = 0;
				}
				else if (elem.compareToIgnoreCase("selection") == 0)
				{
					++selectionCount;
				}
				break;
			}
		}

	}

	/**
	  * The text() method is called whenever text is found
	  * between element tags, such as
	  *  <element>text bla bla</element>
	  *
	  * @param text The text between the tags.
	  */
	 public void text(String text)
	{
	}
}
