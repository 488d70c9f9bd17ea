/*
 * Shows a line chart of StatsData values, either one series at a time or the first four together
 * with a legend, and lets the player step through six views with left and right keys. resetState
 * must run first: it lays out the graph from the screen and font sizes, selects view 5 (the
 * combined view) and opens an info panel. update copies Globals.selectedIndex into
 * Globals.currentLevel, so drawFrame plots the series for the view chosen in the previous update
 * while the title already follows selectedIndex. The first key press only dismisses the info
 * panel; later presses change the view or leave the scene.
 */
import javax.microedition.lcdui.Graphics;

public final class ChartScene extends GameScreen {
	public ChartScene()
	{
		super( 40 );
	}
	
	/**
	 * Four (x, y) anchors for the legend entries of the combined view, laid out as a 2x2 grid;
	 * entry n uses elements 2n and 2n+1.
	 */
	private final int[] legendPositions = new int[8];
	
	/**
	 * Names of the six views; entries 0 to 3 also serve as the legend labels in the combined view.
	 */
	private String[] strings = new String[6];

	public final void loadAssets()
	{
	}
	public final void resetKeys()
	{
	}
	public final boolean isOver()
	{
		return false;
	}

	public final void resetState()
	{
		InfoPanel.reset();
		
		// One column per data point plus a margin; e.g. a columnCount of 11 gives 240 / 12 = 20 px
		// between points.
		columnWidth = 240 / ( StatsData.columnCount + 1 ); // width between columns
		graphLeft = 35;
		graphBottom = 175;
		// Leaves room at the top for the header and title rows, each one bold font high, plus 28
		// px.
		graphHeight = graphBottom - 2 * Globals.resources.fontHeight( 4 ) - 28;

		pointRadius = 3;
		// Shifts the dot box left by its radius so the first dot lands about centred on the
		// graph's left edge (box from 33 to 39).
		pointLeft = graphLeft - pointRadius + 1;
		pointSize = pointRadius << 1;
		markerSize = 3;
		legendLineWidth = 7;
		
		// Splits the 63 px below the graph (238 - 175) into 21 px rows; the two legend rows sit 19
		// and 40 px below the graph.
		int legendRowHeight = ( 238 - graphBottom ) / 3;
		legendPositions[0] = 34;
		legendPositions[1] = graphBottom + 19;
		legendPositions[2] = 137;
		legendPositions[3] = graphBottom + 19;
		legendPositions[4] = 34;
		legendPositions[5] = graphBottom + 19 + legendRowHeight;
		legendPositions[6] = 137;
		legendPositions[7] = graphBottom + 19 + legendRowHeight;
		
		boldHeight = Globals.resources.fontHeight( 4 );
		smallHeight = Globals.resources.fontHeight( 2 );
		digitWidth = Globals.resources.charWidth( 2 );
		
		// Header colour and soft keys depend on whether the previous scene was 19; update uses the
		// same test to pick the key that leaves the scene.
		if ( App.instance.getPreviousScene() == 19 ) {
			Painter.headerColor = 0x514D4D;
			SoftKeys.setKeys( -5, -2 );
		} else {
			Painter.headerColor = 0x10776D;
			SoftKeys.setKeys( -3, -5 );
		}
		Painter.accentColor = 0x68A6CF;

        // Starts on view 5, the combined view of series 0 to 3.
        Globals.currentLevel = 5;
        Globals.selectedIndex = 5;

		strings[0] = Globals.resources.getString( 49 );
		strings[1] = Globals.resources.getString( 50 );
		strings[2] = Globals.resources.getString( 51 );
		strings[3] = Globals.resources.getString( 52 );
		strings[4] = Globals.resources.getString( 243 );
		strings[5] = Globals.resources.getString( 244 );
		// Width of the current title, used to place the two arrow sprites on either side of it;
		// update recomputes it whenever a key is handled.
		titleWidth = Globals.resources.textWidth( 4, strings[Globals.currentLevel], 240 );

		// active gates drawing and drops to 0 once the scene is left.
		active = 1;
		InfoPanel.showWithIcon( 2, Globals.resources.getString( 167 ) );
		panelState = 0;
	}

	public final void drawFrame( Graphics g )
	{
		// Nothing is drawn after update has called goBack.
		if ( active != 1 ) {
			return;
		}

		Painter.drawFrame( g, 1 );

	    g.setColor( 0x514D4D );
	    g.fillRect( 0, 0, 240, boldHeight + 6 );
	    Globals.resources.drawText( 4, 0, g, Globals.resources.getString( 16 ), 120, boldHeight + 6 >> 1, 3 );
	    int titleY = 27 + boldHeight / 2;
	    Globals.resources.drawText( 4, 1, g, strings[Globals.selectedIndex], 120, titleY, 17 );
	    
	    Globals.fontSmall.paletteIndex = 0;
	    // The arrow sprites sit 2 px outside each end of the centred title, one facing left and
	    // one right.
	    Painter.drawButtonSprite( Globals.fontSmall, g, 3, 120 - titleWidth / 2 - 2, titleY + boldHeight / 2, -1, 0, 8 );
		Painter.drawButtonSprite( Globals.fontSmall, g, 2, 120 + titleWidth / 2 + 2, titleY + boldHeight / 2, 1, 0, 8 );

		Painter.drawGraph( g,
			graphLeft, graphBottom,
			columnWidth * ( StatsData.columnCount - 2 ),
			graphHeight,
			true,
			true,
			StatsData.columnCount - 2,
			5,
			10,
			10,
			true,
			1,
			2,
			Globals.resources.variant == 2 ? "Z" : "T",
			Globals.resources.variant == 2 ? "P" : "PCT" );

		this.firstSeries = this.lastSeries = Globals.currentLevel;
		// the overview mode draws the first four series together
		if ( Globals.currentLevel == 5 ) {
			this.firstSeries = 0;
			this.lastSeries = 3;
		}
		
		for ( int series = this.firstSeries; series <= lastSeries; series++ ) {
	    	// Each series takes every second entry of Palette.colorsSecondary, so series 2 uses
	    	// index 4.
	    	g.setColor( Palette.colorsSecondary[series << 1] );
	    	
	    	// Values are stored five per point from StatsData.seriesBase with points numbered from
	    	// 1, so a series' first value sits at seriesBase + 5 + series. A value v is raised by
	    	// 2 and scaled as a percentage of graphHeight: with v = 48 and graphHeight 100 the dot
	    	// box top is 175 - 3 - 50 = 122.
	    	pointY = graphBottom - pointRadius - ( 0 + StatsData.data[StatsData.seriesBase + 5 + series] + 2 ) * graphHeight / 100;

	    	// first point
	    	if ( StatsData.data[StatsData.pointCountIndex] >= 1 ) {
				g.fillArc( pointLeft, pointY, pointSize, pointSize, 0, 360 );
			}
			// prevX and prevY keep the last plotted dot so each segment joins consecutive points
			// and the value label can be placed after the loop.
			prevX = pointLeft;
			prevY = pointY;
	    	
		    for ( int point = 2; point <= StatsData.data[StatsData.pointCountIndex]; point++ ) {
		    	pointY = graphBottom - pointRadius - ( 0 + StatsData.data[StatsData.seriesBase + 5 * point + series] + 2 ) * graphHeight / 100;
				// Point p sits p - 1 columns right of the first, so point 3 is two columnWidth to
				// the right.
				pointX = pointLeft + ( point - 1 ) * columnWidth;
			    g.drawLine( pointX, pointY + pointRadius, prevX, prevY + pointRadius );
				g.fillArc( pointX, pointY, pointSize, pointSize, 0, 360 );
				
				prevX = pointX;
				prevY = pointY;
		    }
		    
		    // In the combined view each series also draws its legend entry: a markerSize square
		    // centred on its anchor, a legendLineWidth stroke through it and the series name to
		    // the right.
		    if ( Globals.currentLevel == 5 ) {
		    	  g.fillRect( legendPositions[series - this.firstSeries << 1] - ( markerSize >> 1 ),
		    		  legendPositions[( series - this.firstSeries << 1 ) + 1] - ( markerSize >> 1 ),
		    		  markerSize, markerSize );
		    	  g.fillRect( legendPositions[series - this.firstSeries << 1] - ( legendLineWidth >> 1 ),
		    		  legendPositions[( series - this.firstSeries << 1 ) + 1],
		    		  legendLineWidth, 1 );
		    	  Globals.resources.drawText( 2, 1, g, strings[0 + series - this.firstSeries], legendPositions[series - this.firstSeries << 1] + legendLineWidth,
		    		  legendPositions[( series - this.firstSeries << 1 ) + 1] + 1, 6 );
		    }
		    
			// In a single-series view the last point's value, plus one, is shown in a
			// three-digit-wide box above its dot; prevX and prevY still hold that dot from the
			// loop.
			if ( StatsData.data[StatsData.pointCountIndex] >= 1  &&  Globals.currentLevel < 5 ) {
			   	  int labelX = prevX - digitWidth * 3 / 2;
				  int labelY = prevY - pointRadius - smallHeight - 5;
				  g.setColor( 0xFFCF9B );
				  g.fillRect( labelX, labelY + 1, digitWidth * 3, smallHeight + 2 );
				  g.setColor( 0 );
				  g.drawRect( labelX, labelY, digitWidth * 3 - 1, smallHeight + 3 );
				  Globals.resources.drawNumber( 2, 1, g, StatsData.data[StatsData.seriesBase + 5 * StatsData.data[StatsData.pointCountIndex] + series] + 1,
					  labelX + digitWidth * 3 / 2 + 1, labelY + 2, 17 );
			}
		}

		// The panel stays drawn until dismissed; only resetState sets panelState back to 0.
		if ( panelState == 0 ) {
			InfoPanel.drawPanel( g );
		}

		SoftKeys.paint( g );
	}

	public final void update()
	{
		// Applies the view chosen in the previous update; drawFrame plots series by currentLevel.
		Globals.currentLevel = Globals.selectedIndex;

		InfoPanel.updateAnimation();

		if ( Keys.anyPressed() ) {
			// While the panel is up, any key just closes it and is consumed, so it does not also
			// change the view.
			if ( panelState == 0 ) {
				panelState = 1;
				InfoPanel.reset();
				Keys.clear();
				return;
			} else {
				// s is the sound to play: 23 for any other key, 19 for a view change, -1 for
				// leaving, which plays nothing.
				int s = 23;
				if ( Keys.pressed[3] || Keys.pressed[12] ) {
					s = 19;
					// Adding 6 before the modulo keeps the index non-negative, so view 0 wraps
					// back to 5 and view 5 forward to 0.
					Globals.selectedIndex = (Globals.currentLevel - 1 +  6) % 6;
				} else if ( Keys.pressed[4] || Keys.pressed[14] ) {
					s = 19;
					Globals.selectedIndex = (Globals.currentLevel + 1) % 6;
				} else if ( ( Keys.pressed[7] && App.instance.getPreviousScene() == 19 )  ||
							( Keys.pressed[6]  && App.instance.getPreviousScene() != 19 ) ) {
					s = -1;
					active = 0;
					App.instance.goBack( true );
				}
				if ( s != -1 ) {
					if ( App.instance.getPreviousScene() == 19 ) {
					}
					Media.play( s );
				}

		    	titleWidth = Globals.resources.textWidth( 4, strings[Globals.selectedIndex], 240 );
			}
		}
		// A pointer press also dismisses the panel, but only while InfoPanel reports it is not
		// idle.
		if ( panelState == 0  &&  Pointer.isPressed()  &&  !InfoPanel.isIdle() ) {
			InfoPanel.reset();
			panelState = 1;
			return;
		}

		Keys.clear();
	}

	public final void leaveScene()
	{
	}

	/**
	 * 0 while the info panel is shown, 1 after it has been dismissed.
	 */
	private int panelState; // current state
	private int pointX;
	private int pointY;
	private int prevX;
	private int prevY;
	private int titleWidth;
	private int firstSeries;
	private int lastSeries;
	private int active;
	private int columnWidth;
	private int graphLeft;
	private int graphBottom;
	private int pointLeft;
	private int graphHeight;
	private int pointRadius;
	private int pointSize;
	private int boldHeight;
	private int smallHeight;
	private int digitWidth;
	private int markerSize;
	private int legendLineWidth;
}
