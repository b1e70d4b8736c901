/*
 * Keeps one global list of drawables and paints it each frame in layer order. init must run first,
 * to create the list, the 128 layer buckets and a pool of 10 shared offset points. Each object
 * stores a screen position, and getDrawPosition adds the pool entry chosen by pieceIndex, so
 * setPoolPosition shifts every object that uses that entry.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Renderable {
   private static FixedPoint[] pool = new FixedPoint[10];
   private static Vector sprites;
   private static Vector[] layers;
   protected int flags;
   protected int frame;
   protected int layer;
   protected int alpha;
   private int pieceIndex;
   private int posX;
   private int posY;

   public abstract void paint(Graphics graphics);

   public Renderable() {
      this.flags = 0;
      this.frame = 0;
      this.layer = 0;
      this.alpha = 255;
      this.pieceIndex = 0;
   }

   public static void reset() {
   }

   public static void init(int value) {
      pool = new FixedPoint[10];

      int iterI;
      for(iterI = 0; iterI < pool.length; ++iterI) {
         pool[iterI] = new FixedPoint(0, 0);
      }

      sprites = new Vector(128, 128);
      layers = new Vector[128];
   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public final void setPositionRelative(int worldX, int worldY, int height) {
      // World to screen: worldX 300 with cameraX 200 and halfWidth 120 gives 220, and height moves
      // the point up on screen.
      this.posX = worldX - World.cameraX + World.halfWidth;
      this.posY = worldY - height - World.cameraY + World.halfHeight;
   }

   public final FixedPoint getPosition() {
      return new FixedPoint(this.posX, this.posY);
   }

   /** Sets the flags: bit 0 hides, bit 1 draws one layer up, bit 2 afterimage and bit 3 stun blink (Actor). */
   public final void setFlags(int flags) {
      this.flags = flags;
   }

   public final void setFrame(int idx) {
      this.frame = idx;
   }

   public final void setLayer(int layer) {
      this.layer = layer;
   }

   public final void setPieceIndex(int idx) {
      this.pieceIndex = idx;
   }

   public static void setPoolPosition(int idx, FixedPoint pos) {
      pool[idx].set(pos.x, pos.y);
   }

   public final FixedPoint getDrawPosition() {
      FixedPoint here = new FixedPoint(this.posX, this.posY);
      FixedPoint there = pool[this.pieceIndex];
      here.x += there.x;
      here.y += there.y;
      return here;
   }

   /**
    * Rebuilds the buckets on every call: an object's bucket is its layer, plus one if flag bit 1
    * is set, capped at 127. Layers paint from low to high and in insertion order within a layer. A
    * negative layer is not clamped. An exception from one paint is printed, and the remaining
    * objects still draw.
    */
   public static void drawAll(Graphics graphics) {
      int length = layers.length;
      Renderable object;

      int currLayer;
      for(currLayer = 0; currLayer < length; ++currLayer) {
         layers[currLayer] = null;
      }

      for(currLayer = 0; currLayer < sprites.size(); ++currLayer) {
         object = (Renderable)sprites.elementAt(currLayer);
         int mLayer = object.layer;
         if((object.flags & 2) != 0) {
            mLayer = 1 + mLayer;
         }

         if(mLayer >= length) {
            mLayer = length - 1;
         }

         if(layers[mLayer] == null) {
            layers[mLayer] = new Vector(0, 16);
         }

         layers[mLayer].addElement(object);
      }

      for(currLayer = 0; currLayer < length; ++currLayer) {
         if(layers[currLayer] != null) {
            for(int iterI = 0; iterI < layers[currLayer].size(); ++iterI) {
               object = (Renderable)layers[currLayer].elementAt(iterI);
               // flag bit 0 hides the object
               if((object.flags & 1) == 0) {
                  try {
                     object.paint(graphics);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }
      }

   }

   public static void clearAll() {
      sprites.removeAllElements();
   }

   public static void addObject(Object o) {
      sprites.addElement(o);
   }
}
