/*
 * Draws one map layer as a grid of tiles, clipped to the visible area. The view centre is in 20.12
 * fixed point. While following, it is scaled by the map's scale factors so the layer scrolls at
 * its own rate, and locking uses the centre as given. Cells holding several ids cycle through them
 * by frame count, and a second tile sheet serves ids from 192 up.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer extends Renderable {

	
	/**
	 * One or two tile sheets; with a second sheet, ids from 192 up are drawn from it.
	 */
	private Image[] tileImages;
	
	private MapLayer map;
	
	private int cellWidth;
	
	private int cellHeight;
	
	/**
	 * Width of the visible area in pixels.
	 */
	private int viewWidth;
	
	/**
	 * Height of the visible area in pixels.
	 */
	private int viewHeight;
	
	private int tilesPerRow;
	
	/**
	 * Centre of the visible area, in 20.12 fixed point.
	 */
	private int viewX;
	
	private int viewY;
	
	private boolean locked;
	
	public TileLayer(int layerIdx, MapLayer map, Image tiles, int tileWidth, int tileHeight, int viewWidthPx, int viewHeightPx){
		tileImages = new Image[2];
		this.layer = layerIdx;
		this.map = map;
		
		setTileSet(tiles, 0, tileWidth, tileHeight);
		this.viewWidth = viewWidthPx;
		this.viewHeight = viewHeightPx;
		// Starts the view centre at 120 pixels on each axis (491520 >> 12).
		setViewPosition(491520, 491520);
		locked = false;
	}
	
	public final void setTileSet(Image ts, int idx, int tw, int th){
		if (ts != null){
			tileImages[idx] = ts;
			cellWidth = tw;
			cellHeight = th;
			// tilesPerRow is worked out from this sheet alone, so both sheets must share one
			// layout.
			tilesPerRow = tileImages[idx].getWidth() / this.cellWidth;
			tileImages[idx].getHeight();
		}
	}
	
	public final void setViewPosition(int x, int y){
		viewX = x;
		viewY = y;
	}
	
	public final void setFollowing(boolean flag){
		// Following off means locked, so paint uses viewX and viewY unscaled.
		locked = !flag;
	}
	
	public final int getViewX(){
		return viewX;
	}
	
	public final int getViewY(){
		return viewY;
	}
	
	public final void paint(Graphics g){
		Shorts[][] cells = map.tiles;
		if ((tileImages == null) || (map == null) || (cells == null)){
			return;
		}
		
		FixedPoint viewCenter;
		if (locked)
		{
			viewCenter = new FixedPoint(viewX, viewY);
		} else {
			// scale the view origin by the map's scroll factors
			int halfWFixed = viewWidth / 2 << 12;
			int halfHFixed = viewHeight / 2 << 12;
			// The top-left corner is clamped at 0 before scaling, so the edge of the map is not
			// scaled.
			int worldCx = viewX < halfWFixed ? 0 : viewX - halfWFixed;
			int worldCy = viewY < halfHFixed ? 0 : viewY - halfHFixed;
			
			if (map.scaleX != 4096){
				worldCx = ImageLoader.multiplyFixed(worldCx, map.scaleX);
			}
			if (map.scaleY != 4096){
				worldCy = ImageLoader.multiplyFixed(worldCy, map.scaleY);
			}
		
			viewCenter = new FixedPoint(worldCx + halfWFixed, worldCy + halfHFixed);
		}
		
		int cx = viewCenter.x >> 12;
		int cy = viewCenter.y >> 12;
		int halfW = viewWidth / 2;
		int halfH = viewHeight / 2;
		
		int tilesOnScreenX = viewWidth / cellWidth + 1;
		int tilesOnScreenY = viewHeight / cellHeight + 1;
		if (tilesOnScreenX > map.columns){
			tilesOnScreenX = map.columns;
		}
		if (tilesOnScreenY > map.rows){
			tilesOnScreenY = map.rows;
		}
		
		// Example: cx 500, halfW 120, cellWidth 16 starts at tile 380 / 16 = 23 and shifts drawing
		// left by 380 % 16 = 12 pixels.
		int startTileX = (cx - halfW) / cellWidth;
		int startTileY = (cy - halfH) / cellHeight;
		if (startTileX < 0){
			startTileX = 0;
		}
		if (startTileY < 0){
			startTileY = 0;
		}
		
		// Shrinks the count so the loops never index past the map's last column or row.
		if (startTileX + tilesOnScreenX >= map.columns){
			tilesOnScreenX = map.columns - startTileX;
		}
		if (startTileY + tilesOnScreenY >= map.rows){
			tilesOnScreenY = map.rows - startTileY;
		}
		FixedPoint drawPos = getDrawPosition();
		int drawOffsetX = (drawPos.x >> 12) - (cx - halfW) % cellWidth;
		int drawOffsetY = (drawPos.y >> 12) - (cy - halfH) % cellHeight;
	
		Image tileSource = tileImages[0];
			for (int row = 0; row < tilesOnScreenY; row++) {
				for (int col = 0; col < tilesOnScreenX; col++) {
					int srcRow = startTileY + row;
					int srcCol = startTileX + col;
					
					Shorts tile = cells[srcRow][srcCol];
					// An animated cell cycles its ids by frame count, one id per frame.
					int tileId = tile.values.length > 1 ? tile.values[Main.frameCount % tile.values.length]
							: tile.values[0];
					if (tileId != 0) {
						if (tileImages[1] != null) {
							// With two sheets, id 200 picks sheet 1 and tile 8 on it; without a
							// second sheet, sheet 0 is used as is.
							int setIndex = tileId / 192;
							tileSource = tileImages[setIndex];
							tileId %= 192;
						}
			
						int sheetCol = tileId % tilesPerRow;
						int sheetRow = tileId / tilesPerRow;
						int srcX = sheetCol * cellWidth;
						int srcY = sheetRow * cellHeight;
						int screenX = col * cellWidth + drawOffsetX;
						int screenY = row * cellHeight + drawOffsetY;
					
						GameCanvas.drawRegion(g, tileSource, screenX, screenY, srcX, srcY,
								  cellWidth, cellHeight);
					}
				}
		}
	}
	
}
