/*
 * Native code passes arguments through four static first-in, first-out lists, one per value type.
 * Most handlers pop their inputs from the list heads in a fixed order and push results back in
 * that same order, for the caller to pop. The handlers read input state from DOE2Lib,
 * ControllerManager and TouchManager, upload asset images into the bound GL texture, read text
 * assets one line at a time through DOE2Lib.file and DOE2Lib.line, and forward save-data and sound
 * calls. Every call must match its handler's pop pattern exactly, because all handlers share the
 * lists and one extra or missing value shifts every later read.
 */
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import doe2.android.ControllerManager;
import doe2.android.DOE2Activity;
import doe2.android.DOE2Lib;
import doe2.android.Environment;
import doe2.android.Sound;
import doe2.android.TouchManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

// Bridge for native code: arguments are queued with push*, each generatedFunc pops
// them in order and pushes the (possibly updated) values back as results.
class Iffe {
  /**
   * Each list keeps its own order only, and nothing records how values of different types
   * interleave, so the caller and handler must agree on the pop sequence across types.
   */
  static ArrayList<String> strings = new ArrayList<String>();
  static ArrayList<Float> floats = new ArrayList<Float>();
  static ArrayList<Integer> ints = new ArrayList<Integer>();
  static ArrayList<Boolean> booleans = new ArrayList<Boolean>();
    
  public static void pushString(String val){
    strings.add(val);
  }
  
  public static String popString(){
    // An empty list makes get(0) throw IndexOutOfBoundsException; remove(0) then shifts every
    // remaining element down one slot.
    String val = strings.get(0);
    strings.remove(0);
    return val;
  }

  public static void pushFloat(float val){
    floats.add(val);
  }

  public static float popFloat(){
    Float val = floats.get(0);
    floats.remove(0);
    return val;
  }

  public static void pushInt(int val){
    ints.add(val);
  }

  public static int popInt(){
    Integer val = ints.get(0);
    ints.remove(0);
    return val;
  }

  public static void pushBoolean(boolean val){
    booleans.add(val);
  }
  
  public static boolean popBoolean(){
    Boolean val = booleans.get(0);
    booleans.remove(0);
    return val;
  }
  
  // Time delta
  static void generatedFunc1(){ 
    // The incoming float is only a placeholder for the result slot and is discarded.
    popFloat();
    pushFloat(DOE2Lib.timeDelta);
  }
  
  static void generatedFunc2() {
    String line = popString();
    System.out.println("Shader Compile Error: " + line);
    // The message is pushed back unchanged so the caller's string slot still holds a value.
    pushString(line);
  }
    
  // Mouse position
  static void generatedFunc3(){ 
    popInt();
    pushInt(DOE2Lib.mouseX);
  }
  
  static void generatedFunc4(){ 
    popInt();
    pushInt(DOE2Lib.mouseY);  
  }
  
  // Button held down
  static void generatedFunc5(){ 
    popBoolean();
    // The boolean result slot is popped before the button code, and the pushes below keep that
    // same boolean-then-int order.
    int button = popInt();
  
    // The popped value only fills the result slot, so the answer is false unless the button is
    // found.
    boolean result = false;
    for(int i = 0; i < DOE2Lib.buttons.size(); i++) {
      if(DOE2Lib.buttons.get(i) == button) {
        result = true;
        break;
      }
    }
  
    pushBoolean(result);
    pushInt(button);
  }
  
  // Button pressed
  static void generatedFunc6(){ 
    popBoolean();
    int button = popInt();
  
    boolean result = false;
    // Same search as generatedFunc5, but against pressedButtons instead of buttons.
    for(int i = 0; i < DOE2Lib.pressedButtons.size(); i++) {
      if(DOE2Lib.pressedButtons.get(i) == button) {
        result = true;
        break;
      }
    }
    
    pushBoolean(result);
    pushInt(button);
  }
  
  // Loads an asset image into the bound texture, halved when larger than 128 and scaled to power-of-two size
  static void generatedFunc7(){
    // Pop order is path, width, height, error; the popped width and height are returned unchanged
    // only if the asset fails to open or decode.
    String loadPath = popString();
    int width = popInt();
    int height = popInt();
    Bitmap bitmap;
    boolean error = popBoolean();
  
    load: {
      InputStream istr;
      try {
        istr = DOE2Activity.context.getAssets().open(loadPath);
      } catch(Exception e) {
        System.out.println("Error: Failed to open " + loadPath);
        error = true;
        // Leaving the labeled block skips decoding but still reaches the pushes, so the caller
        // always gets four results.
        break load;
      }
    
      try {
        // An undecodable asset makes decodeStream return null. getWidth then throws, so error is
        // set and the sizes stay as popped.
        bitmap = BitmapFactory.decodeStream(istr);
        istr.close();
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    
        float scaleFactor = 1.0f;
        // A 100x60 image keeps factor 1, so potSize receives 100 and 60; a 200x60 image gets
        // factor 2, so potSize receives 100 and 30.
        if(width > 128 || height > 128) scaleFactor = 2.0f;
    
        Bitmap tempBitmap = Bitmap.createScaledBitmap(bitmap,
                                                      Util.potSize((int) (width / scaleFactor)),
                                                      Util.potSize((int) (height / scaleFactor)),
                                                      true);
        // createScaledBitmap can return the same instance when the size does not change, and
        // recycling it then would destroy the bitmap about to be uploaded.
        if(tempBitmap != bitmap) bitmap.recycle();
        bitmap = tempBitmap;
    
        // The filters and the upload act on whatever texture is bound to GL_TEXTURE_2D, so the
        // caller must bind it first, on the thread that owns the GL context.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                               GLES20.GL_TEXTURE_MIN_FILTER,
                               GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                               GLES20.GL_TEXTURE_MAG_FILTER,
                               GLES20.GL_NEAREST);
    
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,
                           0,
                           bitmap,
                           0);
        // texImage2D copies the pixels into GL, so the bitmap can be recycled right after.
        bitmap.recycle();
      } catch(Exception e) {
        System.out.println("Error: " + e.getMessage());
        error = true;
      }
    }
    
    pushString(loadPath);
    // The pushed sizes are the decoded image's dimensions, not the scaled power-of-two texture
    // size.
    pushInt(width);
    pushInt(height);
    pushBoolean(error);
  }
  
  // Opens a text asset for line reading
  static void generatedFunc8(){
    String path = popString();
    // The int is an error flag: set to 1 on failure, otherwise passed back as popped.
    int error = popInt();
    try {
      InputStream istr = DOE2Activity.context.getAssets().open(path);
      // The old reader is closed only after the new asset opens, so a failed open leaves the
      // previous file readable.
      if(DOE2Lib.file != null) DOE2Lib.file.close();
      DOE2Lib.file = new BufferedReader(new InputStreamReader(istr));
      // Clearing the cached line drops any line read ahead from the previous file.
      DOE2Lib.line = null;
    } catch (Exception e) {
      System.out.println("Error: " + e.getMessage());
      error = 1;
    }
    pushString(path);
    pushInt(error);
  }
  
  // Whether another line is available
  static void generatedFunc9() { 
    // DOE2Lib.line is a one-line lookahead: this call reads and caches a line, and generatedFunc10
    // consumes it. For a file holding just "a", this returns true, generatedFunc10 returns "a",
    // and the next call here returns false.
    boolean result = popBoolean();
    int error = popInt();
    
    try {
      if(DOE2Lib.line != null) {
        result = true;
      } else {
        // If no file was ever opened, readLine throws NullPointerException, which is caught, so
        // error becomes 1 and result keeps its popped value.
        DOE2Lib.line = DOE2Lib.file.readLine();
        if(DOE2Lib.line == null) {
          result = false;
        } else {
          result = true;
        }
      }
    } catch (Exception e) {
      System.out.println("Error: " + e.getMessage());
      error = 1;
    }
    pushBoolean(result);
    pushInt(error);
  }
  
  // Reads the next line, or "" at the end
  static void generatedFunc10(){ 
    String result = popString();
    int error = popInt();
    try{
      if(DOE2Lib.line != null) {
        result = DOE2Lib.line;
        DOE2Lib.line = null;
      } else {
        // Without a prior generatedFunc9 call the line is read directly, and the end of file comes
        // back as "", the same as an empty line, so generatedFunc9 is how a caller tells the end
        // apart.
        DOE2Lib.line = DOE2Lib.file.readLine();
        if(DOE2Lib.line == null) {
          result = "";
        } else {
          result = DOE2Lib.line;
          DOE2Lib.line = null;
        }
      }
    } catch (Exception e) {
      System.out.println("Error: " + e.getMessage());
      error = 1;
    } 
    pushString(result);
    pushInt(error);  
  }
  
  /**
   * These log lifecycle stages only and touch no queue.
   */
  static void generatedFunc11() { System.out.println("Native Re-init"); }
  static void generatedFunc12() { System.out.println("Native Init"); }
  static void generatedFunc13() { System.out.println("Core Init"); }
  
  static void generatedFunc14() { 
    // The message is popped and pushed back unchanged so the string slot stays filled.
    String message = popString();
    System.out.println("Init Exception: " + message);
    pushString(message);
  }
  
  // Controller button states
  static void generatedFunc15() { popBoolean(); pushBoolean(ControllerManager.oPressed); }
  /**
   * Unlike generatedFunc26 to generatedFunc31, these read the flags without clearing them, so a
   * held value keeps reporting true.
   */
  static void generatedFunc16() { popBoolean(); pushBoolean(ControllerManager.uPressed); }
  static void generatedFunc17() { popBoolean(); pushBoolean(ControllerManager.yPressed); }
  static void generatedFunc18() { popBoolean(); pushBoolean(ControllerManager.aPressed); }
  static void generatedFunc19() { popBoolean(); pushBoolean(ControllerManager.l1Pressed); }
  static void generatedFunc20() { popBoolean(); pushBoolean(ControllerManager.l2Pressed); }
  static void generatedFunc21() { popBoolean(); pushBoolean(ControllerManager.r2Pressed); }
  static void generatedFunc22() { popBoolean(); pushBoolean(ControllerManager.dUpPressed); }
  static void generatedFunc23() { popBoolean(); pushBoolean(ControllerManager.dDownPressed); }
  static void generatedFunc24() { popBoolean(); pushBoolean(ControllerManager.dLeftPressed); }
  static void generatedFunc25() { popBoolean(); pushBoolean(ControllerManager.dRightPressed); }
  
  // Controller button states, cleared once read
  static void generatedFunc26() {
    popBoolean();
    // Reading then clearing makes each press report true once, until ControllerManager sets the
    // flag again.
    boolean result = ControllerManager.uPressed;
    ControllerManager.uPressed = false;
    pushBoolean(result);
  }
  
  static void generatedFunc27() {
    popBoolean();
    boolean result = ControllerManager.yPressed;
    ControllerManager.yPressed = false;
    pushBoolean(result);
  }
  
  static void generatedFunc28() {
    popBoolean();
    boolean result = ControllerManager.aPressed;
    ControllerManager.aPressed = false;
    pushBoolean(result);
  }
  
  
  static void generatedFunc29() {
    popBoolean();
    boolean result = ControllerManager.l1Pressed;
    ControllerManager.l1Pressed = false;
    pushBoolean(result);
  }
  
  static void generatedFunc30() {
    popBoolean();
    boolean result = ControllerManager.l2Pressed;
    ControllerManager.l2Pressed = false;
    pushBoolean(result);
  }
  
  static void generatedFunc31() {
    popBoolean();
    boolean result = ControllerManager.r2Pressed;
    ControllerManager.r2Pressed = false;
    pushBoolean(result);
  }
  
  // Save data access
  static void generatedFunc32(){ 
    String variable = popString();
    // The middle string is a result placeholder; the pushes put the looked-up value back in that
    // middle slot between variable and default.
    popString();
    String defaultValue = popString();
    String rtnVal = Environment.getSaveData(variable, defaultValue);
    pushString(variable);
    pushString(rtnVal);
    pushString(defaultValue); 
  }
  
  static void generatedFunc33(){ 
    String variable = popString();
    String value = popString();
    // Both strings are pushed back unchanged, in the order they were popped.
    Environment.setSaveData(variable, value);
    pushString(variable);
    pushString(value); 
  }
  
  static void generatedFunc34(){
    // Behaves like generatedFunc8 and shares DOE2Lib.file, so an open through either one replaces
    // the reader used by generatedFunc9, 10, 35 and 36.
    String path = popString();
    int error = popInt();
    try {
      InputStream istr = DOE2Activity.context.getAssets().open(path);
      if(DOE2Lib.file != null) DOE2Lib.file.close();
      DOE2Lib.file = new BufferedReader(new InputStreamReader(istr));
      DOE2Lib.line = null;
    } catch (Exception e) {
      System.out.println("Error: " + e.getMessage());
      error = 1;
    }
    pushString(path);
    pushInt(error);
  }
  
  static void generatedFunc35() { 
    // Same lookahead as generatedFunc9 over the same shared reader and cached line.
    boolean result = popBoolean();
    int error = popInt();
    
    try {
      if(DOE2Lib.line != null) {
        result = true;
      } else {
        DOE2Lib.line = DOE2Lib.file.readLine();
        if(DOE2Lib.line == null) {
          result = false;
        } else {
          result = true;
        }
      }
    } catch (Exception e) {
      System.out.println("Error: " + e.getMessage());
      error = 1;
    }
    pushBoolean(result);
    pushInt(error);
  }
  
  static void generatedFunc36(){ 
    // Same consumption as generatedFunc10; a line cached by either lookahead handler is returned
    // here.
    String result = popString();
    int error = popInt();
    try{
      if(DOE2Lib.line != null) {
        result = DOE2Lib.line;
        DOE2Lib.line = null;
      } else {
        DOE2Lib.line = DOE2Lib.file.readLine();
        if(DOE2Lib.line == null) {
          result = "";
        } else {
          result = DOE2Lib.line;
          DOE2Lib.line = null;
        }
      }
    } catch (Exception e) {
      System.out.println("Error: " + e.getMessage());
      error = 1;
    } 
    pushString(result);
    pushInt(error);  
  }
  
  static void generatedFunc37(){
    // Same load and scaling as generatedFunc7, plus a log line after a successful upload.
    String loadPath = popString();
    int width = popInt();
    int height = popInt();
    Bitmap bitmap;
    boolean error = popBoolean();
  
    load: {
      InputStream istr;
      try {
        istr = DOE2Activity.context.getAssets().open(loadPath);
      } catch(Exception e) {
        System.out.println("Error: Failed to open " + loadPath);
        error = true;
        break load;
      }
    
      try {
        bitmap = BitmapFactory.decodeStream(istr);
        istr.close();
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    
        float scaleFactor = 1.0f;
        if(width > 128 || height > 128) scaleFactor = 2.0f;
    
        Bitmap tempBitmap = Bitmap.createScaledBitmap(bitmap,
                                                      Util.potSize((int) (width / scaleFactor)),
                                                      Util.potSize((int) (height / scaleFactor)),
                                                      true);
        if(tempBitmap != bitmap) bitmap.recycle();
        bitmap = tempBitmap;
    
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                               GLES20.GL_TEXTURE_MIN_FILTER,
                               GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                               GLES20.GL_TEXTURE_MAG_FILTER,
                               GLES20.GL_NEAREST);
    
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,
                           0,
                           bitmap,
                           0);
        // These are the decoded dimensions, before scaling.
        System.out.println("LoadedImage: " + width + " " + height);
        bitmap.recycle();
      } catch(Exception e) {
        System.out.println("Error: " + e.getMessage());
        error = true;
      }
    }

    pushString(loadPath);
    pushInt(width);
    pushInt(height);
    pushBoolean(error);
  }
  
  static void generatedFunc38(){
    int texHandle = popInt();
  
    int[] textureHandle = new int[1];
    textureHandle[0] = texHandle;
    // glDeleteTextures reads one name from index 0 of the array.
    GLES20.glDeleteTextures(1, textureHandle, 0);
    // The handle is pushed back as popped, though it no longer names a texture.
    pushInt(texHandle);
  }
  
  static void generatedFunc39() { System.out.println("Error: Shader does not provide required uniforms"); }
  static void generatedFunc40() { System.out.println("Error: Shader does not provide required attributes"); }
  
  // Touch pointers 1 and 0
  static void generatedFunc41() { popInt(); pushInt(TouchManager.getX(1)); }
  static void generatedFunc42() { popInt(); pushInt(TouchManager.getY(1)); }
  /**
   * Like generatedFunc5, the popped boolean is discarded.
   */
  static void generatedFunc43() { popBoolean(); int button = popInt(); pushBoolean(TouchManager.isDown(1)); pushInt(button); }
  /**
   * isPressed is queried instead of isDown; the int slot is passed back untouched, as in
   * generatedFunc43.
   */
  static void generatedFunc44() { popBoolean(); int button = popInt(); pushBoolean(TouchManager.isPressed(1)); pushInt(button); }
  static void generatedFunc45() { popInt(); pushInt(TouchManager.getX(0)); }
  static void generatedFunc46() { popInt(); pushInt(TouchManager.getY(0)); }
  /**
   * Pointer 0 counterparts of generatedFunc43 and generatedFunc44, with the same boolean-then-int
   * slot order.
   */
  static void generatedFunc47() { popBoolean(); int button = popInt(); pushBoolean(TouchManager.isDown(0)); pushInt(button); }
  static void generatedFunc48() { popBoolean(); int button = popInt(); pushBoolean(TouchManager.isPressed(0)); pushInt(button); }
    
  // Sound and music
  static void generatedFunc49() { int soundId = popInt(); Sound.unload(soundId); pushInt(soundId); }
  
  static void generatedFunc50() {    
    String path = popString();
    // The int popped here is a placeholder; the id from Sound.load goes into that slot after the
    // path.
    popInt();
    int soundId = Sound.load(path);
    pushString(path);
    pushInt(soundId);
  }

  static void generatedFunc51() {
    int soundId = popInt();
    // The id is pushed back unchanged to refill the caller's int slot.
    Sound.play(soundId);    
    pushInt(soundId);    
  }
  
  static void generatedFunc52() {
    boolean mute = popBoolean();
    // The mute flag is pushed back as given.
    Sound.setMute(mute);
    pushBoolean(mute);
  }
  
  static void generatedFunc53() {
    String path = popString();
    // Music is addressed by asset path, not by a loaded sound id.
    Sound.playMusic(path);
    pushString(path);
  }
}
