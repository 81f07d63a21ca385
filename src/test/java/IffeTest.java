/*
 * Tests the bridge calls that the native library makes into Java, each of which takes its
 * arguments from Iffe's per-type queues and leaves its results there, so every helper pushes
 * arguments, runs one generatedFunc call and pops the answers in order. Most tests build
 * DOE2Activity with Robolectric and, where frames matter, play the GL thread through
 * DOE2ActivityTest.firstFrame and onDrawFrame. State lives in statics (Iffe's queues, Sound,
 * TouchManager, ControllerManager, DOE2Lib), so the @Before step and the order of calls inside
 * each test decide what each call sees.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;

import doe2.android.ControllerManager;
import doe2.android.DOE2Activity;
import doe2.android.DOE2ActivityTest;
import doe2.android.DOE2GLRenderer;
import doe2.android.DOE2Lib;
import doe2.android.Screen;
import doe2.android.Sound;
import doe2.android.TouchManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

// The bridge's calls, made as the native library makes them: arguments pushed, the call, results popped.
@RunWith(RobolectricTestRunner.class)
public class IffeTest {
  /**
   * Iffe's queues and Sound's fields are static and survive between tests, so anything one test
   * leaves behind would be popped or matched by the next; clearing them first gives each test
   * empty queues and no sound state.
   */
  @Before
  public void emptyQueuesAndSound() {
    Iffe.strings.clear();
    Iffe.floats.clear();
    Iffe.ints.clear();
    Iffe.booleans.clear();
    Sound.soundPaths.clear();
    Sound.soundIds.clear();
    Sound.soundPool = null;
    Sound.musicPlayer = null;
    Sound.currentMusicPath = "";
  }

  /**
   * Pushes a 0 slot for a call that fills one int and returns the int at the head of the queue
   * afterwards; if the call ignored the slot, the 0 would come back instead.
   */
  static int askInt(Runnable call) {
    Iffe.pushInt(0);
    call.run();
    return Iffe.popInt();
  }

  /**
   * Same as askInt for a call that fills one boolean slot, starting it at false so a call that
   * writes nothing reads as not set.
   */
  static boolean askFlag(Runnable call) {
    Iffe.pushBoolean(false);
    call.run();
    return Iffe.popBoolean();
  }

  // A query with a boolean result slot, passed in as true like a stale answer, and an int beside it,
  // a button or an error code, passed in as 0 and expected back unchanged.
  static boolean askBoolean(Runnable call) {
    Iffe.pushBoolean(true);
    Iffe.pushInt(0);
    call.run();
    // The int must come back unchanged as 0, so a call that reports a non-zero button or error
    // code fails here before its boolean is read.
    assertEquals(0, Iffe.popInt());
    return Iffe.popBoolean();
  }

  /**
   * Output goes to an autoflushing buffer, and the finally restores System.out even when the call
   * throws, so a failed assertion doesn't leave later tests printing into the buffer.
   */
  static String printed(Runnable call) {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      call.run();
    } finally {
      System.setOut(out);
    }
    return bytes.toString();
  }

  // A touch event on pointers 0 to n-1 at the given x, y pairs, the action on the pointer at index.
  static boolean touch(int action, int index, float... xy) {
    // Integer division drops a trailing odd coordinate: five floats make two pointers.
    int count = xy.length / 2;
    int[] ids = new int[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for(int i = 0; i < count; i++) {
      // Ids equal indexes, so pointer id i sits at index i; the three-finger case further down
      // breaks this on purpose.
      ids[i] = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    // The pointer index is packed above ACTION_POINTER_INDEX_SHIFT, which is 8:
    // ACTION_POINTER_DOWN (5) on index 1 gives 5 | 256 = 261.
    int masked = action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    // Returns whether the view consumed the event; the zeros and ones are down and event times,
    // meta state, x and y precision, device, edge flags, source and flags.
    return DOE2ActivityTest.view().dispatchTouchEvent(MotionEvent.obtain(0, 0, masked, count, ids, coords, 0, 1, 1, 0, 0, 0, 0));
  }

  @Test
  public void eachFrameTakesTheClocksDeltaAndClearsWhatWasPressed() throws Exception {
    Robolectric.buildActivity(DOE2Activity.class).setup();
    // Set before the first frame so the test can see that frame clear it.
    ControllerManager.oPressed = true;
    DOE2GLRenderer renderer = DOE2ActivityTest.firstFrame();
    assertFalse(ControllerManager.oPressed);
    // After days of uptime, milliseconds in a float would step by 32 ms.
    ShadowSystemClock.advanceBy(Duration.ofDays(4));
    // A frame at the advanced clock, so the next delta is measured between two large uptimes.
    renderer.onDrawFrame(null);
    DOE2Lib.pressedButtons.add(0);
    TouchManager.touches.get(0).pressed = true;
    TouchManager.touches.get(1).pressed = true;

    ShadowSystemClock.advanceBy(Duration.ofMillis(250));
    renderer.onDrawFrame(null);
    Iffe.pushFloat(0);
    Iffe.generatedFunc1();
    // Tolerance 0: a 250 ms step must come back as exactly 0.25 seconds even four days after
    // start.
    assertEquals(0.25f, Iffe.popFloat(), 0);
    // The frame empties the buttons pressed since the last frame and the touch slots' one-frame
    // pressed flags.
    assertTrue(DOE2Lib.pressedButtons.isEmpty());
    assertFalse(TouchManager.isPressed(0) || TouchManager.isPressed(1));

    // One size change reaches both Screen and DOE2Lib.
    renderer.onSurfaceChanged(null, 200, 100);
    assertEquals(200, Screen.width);
    assertEquals(100, Screen.height);
    assertEquals(200, DOE2Lib.screenWidth);
    assertEquals(100, DOE2Lib.screenHeight);
  }

  @Test
  public void touchesOnTwoPointersReachTheSlotsTheMouseAndTheBridge() throws Exception {
    Robolectric.buildActivity(DOE2Activity.class).setup();
    DOE2GLRenderer renderer = DOE2ActivityTest.firstFrame();
    // Cleared so the later count of 2 counts only what this test's touches add.
    DOE2Lib.buttons.clear();

    assertTrue(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
    // Pointer 0 answers on two sets of calls, 3 to 6 and 45 to 48; in each set the two booleans
    // read down and pressed.
    assertEquals(10, askInt(Iffe::generatedFunc3));
    assertEquals(20, askInt(Iffe::generatedFunc4));
    assertTrue(askBoolean(Iffe::generatedFunc5));
    assertTrue(askBoolean(Iffe::generatedFunc6));
    assertEquals(10, askInt(Iffe::generatedFunc45));
    assertEquals(20, askInt(Iffe::generatedFunc46));
    assertTrue(askBoolean(Iffe::generatedFunc47));
    assertTrue(askBoolean(Iffe::generatedFunc48));
    assertEquals(1, DOE2Lib.touches.size());
    assertEquals(10, DOE2Lib.touches.get(0).x);
    renderer.onDrawFrame(null);
    // After one frame pressed reads false while down stays true until the pointer lifts.
    assertFalse(askBoolean(Iffe::generatedFunc6));
    assertFalse(askBoolean(Iffe::generatedFunc48));
    assertTrue(askBoolean(Iffe::generatedFunc47));

    touch(MotionEvent.ACTION_POINTER_DOWN, 1, 10, 20, 30, 40);
    // Calls 41 to 44 report the slot of pointer 1, while the mouse position in DOE2Lib keeps
    // following pointer 0.
    assertEquals(30, askInt(Iffe::generatedFunc41));
    assertEquals(40, askInt(Iffe::generatedFunc42));
    assertTrue(askBoolean(Iffe::generatedFunc43));
    assertTrue(askBoolean(Iffe::generatedFunc44));
    assertEquals(10, DOE2Lib.mouseX);

    // A move carries every pointer's position, so both slots update from one event.
    touch(MotionEvent.ACTION_MOVE, 0, 11, 21, 31, 41);
    assertEquals(11, askInt(Iffe::generatedFunc45));
    assertEquals(21, askInt(Iffe::generatedFunc46));
    assertEquals(31, askInt(Iffe::generatedFunc41));
    assertEquals(41, askInt(Iffe::generatedFunc42));

    // A third pointer goes down: the view reports the event as not consumed, and DOE2Lib.buttons
    // is left with 2 entries.
    assertFalse(touch(MotionEvent.ACTION_POINTER_DOWN, 2, 11, 21, 31, 41, 50, 60));
    assertEquals(2, DOE2Lib.buttons.size());

    touch(MotionEvent.ACTION_POINTER_UP, 1, 11, 21, 32, 42);
    // Lifting pointer 1 clears its down flag but still records the lifted position, 32, while
    // pointer 0 stays down.
    assertFalse(askBoolean(Iffe::generatedFunc43));
    assertEquals(32, askInt(Iffe::generatedFunc41));
    assertTrue(askBoolean(Iffe::generatedFunc47));
    assertTrue(askBoolean(Iffe::generatedFunc5));

    // Of three fingers, the second lifted: the move's second pointer has id 2, which no slot tracks.
    MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
    coords[0].x = 13;
    assertTrue(DOE2ActivityTest.view().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, new int[] {0, 2}, coords, 0, 1, 1, 0, 0, 0, 0)));
    // The move still updates pointer 0 from index 0, and the pointer with id 2 changes no slot.
    assertEquals(13, askInt(Iffe::generatedFunc45));

    touch(MotionEvent.ACTION_UP, 0, 12, 22);
    // Lifting the last pointer clears its down flag in both sets of calls and records its final
    // position.
    assertFalse(askBoolean(Iffe::generatedFunc47));
    assertFalse(askBoolean(Iffe::generatedFunc5));
    assertEquals(12, askInt(Iffe::generatedFunc45));
  }

  // Answers the size and error that a texture load hands back, after passing it 5 and 6.
  static String loadTexture(Runnable call, String path) {
    Iffe.pushString(path);
    Iffe.pushInt(5);
    Iffe.pushInt(6);
    Iffe.pushBoolean(false);
    call.run();
    assertEquals(path, Iffe.popString());
    // String concatenation evaluates left to right, so the pops read width, then height, then the
    // error flag.
    return Iffe.popInt() + " " + Iffe.popInt() + " " + Iffe.popBoolean();
  }

  @Test
  public void textureLoadsAnswerTheDecodedSizeOrAnErrorWithTheSizesPassedIn() {
    Robolectric.buildActivity(DOE2Activity.class).setup();
    // A decoded file replaces 5 and 6 with its size and a false error; a missing one hands 5 and 6
    // back with true.
    assertEquals("16 8 false", loadTexture(Iffe::generatedFunc7, "small.png"));
    assertEquals("300 129 false", loadTexture(Iffe::generatedFunc7, "big.png"));
    assertEquals("5 6 true", loadTexture(Iffe::generatedFunc7, "missing.png"));
    // Call 37 loads like call 7 and also prints a LoadedImage line with the size.
    assertTrue(printed(() -> assertEquals("300 129 false", loadTexture(Iffe::generatedFunc37, "big.png")))
        .contains("LoadedImage: 300 129"));
    assertEquals("5 6 true", loadTexture(Iffe::generatedFunc37, "missing.png"));

    // Call 38 takes one int and hands the same int back.
    Iffe.pushInt(7);
    Iffe.generatedFunc38();
    assertEquals(7, Iffe.popInt());
  }

  @Test
  public void controllerKeysSetAndClearTheirFlags() throws Exception {
    Robolectric.buildActivity(DOE2Activity.class).setup();
    DOE2ActivityTest.firstFrame();
    DOE2Activity activity = DOE2Activity.doe2Activity;
    // keys and held are parallel arrays: the key at index i sets the flag read by the call at
    // index i.
    int[] keys = {KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y,
                  KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_L2,
                  KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
                  KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT};
    Runnable[] held = {Iffe::generatedFunc15, Iffe::generatedFunc16, Iffe::generatedFunc17,
                       Iffe::generatedFunc18, Iffe::generatedFunc19, Iffe::generatedFunc20,
                       Iffe::generatedFunc21, Iffe::generatedFunc22, Iffe::generatedFunc23,
                       Iffe::generatedFunc24, Iffe::generatedFunc25};
    for(int i = 0; i < keys.length; i++) {
      assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[i])));
      for(int j = 0; j < held.length; j++) {
        // Every flag is checked after each press, so a key that also set another key's flag fails
        // with both indexes named.
        assertEquals("key " + i + ", flag " + j, i == j, askFlag(held[j]));
      }
      assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keys[i])));
      // The key's release clears the flag it set.
      assertFalse(askFlag(held[i]));
    }

    // The read-once calls, for X, Y, A, L1, L2 and R2
    Runnable[] once = {Iffe::generatedFunc26, Iffe::generatedFunc27, Iffe::generatedFunc28,
                       Iffe::generatedFunc29, Iffe::generatedFunc30, Iffe::generatedFunc31};
    // once[i] belongs to keys[i + 1], since B, at index 0, has no read-once call.
    for(int i = 0; i < once.length; i++) {
      activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[i + 1]));
      assertTrue(askFlag(once[i]));
      assertFalse(askFlag(once[i]));
      // After the read-once call the held flag reads false too, though no ACTION_UP was
      // dispatched.
      assertFalse(askFlag(held[i + 1]));
    }

    // A key with no mapping is reported as not handled.
    assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q)));
  }

  @Test
  public void textAssetsReadLineByLineOnBothReaders() {
    Robolectric.buildActivity(DOE2Activity.class).setup();
    // Each reader is a triple: open by path, ask whether a line remains, read the next line.
    Runnable[][] readers = {{Iffe::generatedFunc8, Iffe::generatedFunc9, Iffe::generatedFunc10},
                            {Iffe::generatedFunc34, Iffe::generatedFunc35, Iffe::generatedFunc36}};
    for(Runnable[] reader : readers) {
      // Opening answers 0 on success and, at the end, 1 for a missing file.
      assertEquals(0, askIntWithPath(reader[0], "lines.txt"));
      assertTrue(askBoolean(reader[1]));
      assertEquals("first", read(reader[2]));
      // An empty line reads as "", the same as a read past the last line, so only the has-line
      // call tells them apart.
      assertEquals("", read(reader[2]));
      assertTrue(askBoolean(reader[1]));
      assertTrue(askBoolean(reader[1]));
      assertEquals("third", read(reader[2]));
      assertFalse(askBoolean(reader[1]));
      assertEquals("", read(reader[2]));
      assertEquals(1, askIntWithPath(reader[0], "missing.txt"));
    }
  }

  // A call that takes a path and an int slot, an error code or a sound id, and hands the path back.
  static int askIntWithPath(Runnable call, String path) {
    Iffe.pushString(path);
    Iffe.pushInt(0);
    call.run();
    assertEquals(path, Iffe.popString());
    return Iffe.popInt();
  }

  static String read(Runnable call) {
    Iffe.pushString("");
    Iffe.pushInt(0);
    call.run();
    assertEquals(0, Iffe.popInt());
    return Iffe.popString();
  }

  @Test
  public void saveDataReadsBackWhatWasSetAlsoAfterARestart() {
    Robolectric.buildActivity(DOE2Activity.class).setup();
    // Call 33 stores the value 3 under the name level and hands both strings back in push order.
    Iffe.pushString("level");
    Iffe.pushString("3");
    Iffe.generatedFunc33();
    assertEquals("level", Iffe.popString());
    assertEquals("3", Iffe.popString());

    // A second activity built over the same test's storage stands for a restart; the stored value
    // is read back there.
    Robolectric.buildActivity(DOE2Activity.class).setup();
    assertEquals("3", saved("level"));
    // A name never set yields the default pushed third.
    assertEquals("none", saved("score"));
  }

  /**
   * Pushes the name, an empty slot for the value and a default; the call hands the name back,
   * fills the slot and returns the default unchanged.
   */
  static String saved(String variable) {
    Iffe.pushString(variable);
    Iffe.pushString("");
    Iffe.pushString("none");
    Iffe.generatedFunc32();
    assertEquals(variable, Iffe.popString());
    String value = Iffe.popString();
    assertEquals("none", Iffe.popString());
    return value;
  }

  @Test
  public void queuesHandValuesOutInPushOrderEachTypeOnItsOwn() {
    // Values of all four types are interleaved, so the pops check that each type keeps its own
    // order regardless of the others.
    Iffe.pushInt(1);
    Iffe.pushString("a");
    Iffe.pushFloat(0.5f);
    Iffe.pushBoolean(true);
    Iffe.pushInt(2);
    Iffe.pushString("b");
    Iffe.pushFloat(1.5f);
    Iffe.pushBoolean(false);
    assertEquals("a", Iffe.popString());
    assertEquals(1, Iffe.popInt());
    assertTrue(Iffe.popBoolean());
    assertEquals(0.5f, Iffe.popFloat(), 0);
    assertEquals(2, Iffe.popInt());
    assertEquals("b", Iffe.popString());
    assertEquals(1.5f, Iffe.popFloat(), 0);
    assertFalse(Iffe.popBoolean());
    Runnable[] pops = {Iffe::popInt, Iffe::popString, Iffe::popFloat, Iffe::popBoolean};
    for(Runnable pop : pops) {
      try {
        pop.run();
        // Thrown outside the catch's type, so a pop that returns instead of throwing
        // IndexOutOfBoundsException fails the test.
        throw new AssertionError("popped from an empty queue");
      } catch(IndexOutOfBoundsException expected) {
      }
    }
  }

  @Test
  public void logCallsPrintTheirLinesAndHandTheStringBack() {
    // Calls 2 and 14 print their argument after a prefix and hand it back; the others take nothing
    // and print a fixed line.
    Iffe.pushString("bad shader");
    assertEquals("Shader Compile Error: bad shader\n", printed(Iffe::generatedFunc2));
    assertEquals("bad shader", Iffe.popString());
    Iffe.pushString("no memory");
    assertEquals("Init Exception: no memory\n", printed(Iffe::generatedFunc14));
    assertEquals("no memory", Iffe.popString());
    assertEquals("Native Re-init\n", printed(Iffe::generatedFunc11));
    assertEquals("Native Init\n", printed(Iffe::generatedFunc12));
    assertEquals("Core Init\n", printed(Iffe::generatedFunc13));
    assertEquals("Error: Shader does not provide required uniforms\n", printed(Iffe::generatedFunc39));
    assertEquals("Error: Shader does not provide required attributes\n", printed(Iffe::generatedFunc40));
  }

  @Test
  public void soundLoadsOncePerPathAndUnloadRemovesIt() {
    Robolectric.buildActivity(DOE2Activity.class).setup();
    int id = askIntWithPath(Iffe::generatedFunc50, "beep.wav");
    assertTrue(id >= 0);
    // A new String with the same text is a distinct object, so the second load must match the path
    // by equals and return the same id without adding a path.
    assertEquals(id, askIntWithPath(Iffe::generatedFunc50, new String("beep.wav")));
    assertEquals(1, Sound.soundPaths.size());
    // A file that can't be found answers -1.
    assertEquals(-1, askIntWithPath(Iffe::generatedFunc50, "missing.wav"));

    // Call 49 unloads by id and hands the id back; removing the path lets the next load of
    // beep.wav add it again.
    Iffe.pushInt(id);
    Iffe.generatedFunc49();
    assertEquals(id, Iffe.popInt());
    assertTrue(Sound.soundPaths.isEmpty());
    askIntWithPath(Iffe::generatedFunc50, "beep.wav");
    assertEquals(1, Sound.soundPaths.size());
  }

  static void playMusic(String path) {
    Iffe.pushString(path);
    Iffe.generatedFunc53();
    assertEquals(path, Iffe.popString());
  }

  @Test
  public void musicLoopsAtFullVolumeUntilMutedAndIsNotRestarted() {
    // Every source reports 1000 ms of duration and no preparation delay, so the player can start
    // at once.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    Robolectric.buildActivity(DOE2Activity.class).setup();
    playMusic("beep.wav");
    MediaPlayer player = Sound.musicPlayer;
    // As on a device, a call in a state that doesn't allow it throws.
    shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    assertTrue(player.isPlaying());
    assertTrue(player.isLooping());
    assertEquals(1, shadowOf(player).getLeftVolume(), 0);

    // Call 52 with true sets the volume to 0, with false back to 1, and hands its flag back.
    Iffe.pushBoolean(true);
    Iffe.generatedFunc52();
    assertTrue(Iffe.popBoolean());
    assertEquals(0, shadowOf(player).getLeftVolume(), 0);
    Iffe.pushBoolean(false);
    Iffe.generatedFunc52();
    assertFalse(Iffe.popBoolean());
    assertEquals(1, shadowOf(player).getRightVolume(), 0);

    ShadowSystemClock.advanceBy(Duration.ofMillis(300));
    // Asking again for the track already playing keeps it running from 300 ms instead of
    // restarting it at 0.
    playMusic(new String("beep.wav"));
    assertTrue(player.isPlaying());
    assertEquals(300, player.getCurrentPosition());

    // A track that can't be found leaves the current path as it was.
    playMusic("missing.ogg");
    assertEquals("beep.wav", Sound.currentMusicPath);

    // A track that failed leaves the player in its error state; the next one still plays.
    shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    // The next track plays on the same player object that the error left behind.
    playMusic("tune.wav");
    assertEquals("tune.wav", Sound.currentMusicPath);
    assertTrue(player.isPlaying());
  }
}
