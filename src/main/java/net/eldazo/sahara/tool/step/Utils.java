/*
 * Shared singleton that keeps the running service and builds its text-to-speech engine from it.
 * setService must come before initTTS, because the engine is created with the stored service as
 * its context.
 */
package net.eldazo.sahara.tool.step;

import android.app.Service;
import android.speech.tts.TextToSpeech;

/**
 * Holds the service and its text-to-speech engine for the notifiers.
 */
public class Utils implements TextToSpeech.OnInitListener {

  private static Utils instance;
  private Service mService;
  private TextToSpeech mTts;

  /**
   * Created on first use; every later call returns the same object.
   */
  public static Utils getInstance() {
    if (instance == null) {
      instance = new Utils();
    }
    return instance;
  }

  public void setService(Service service) {
    mService = service;
  }

  /**
   * Replaces any engine already stored.
   */
  public void initTTS() {
    mTts = new TextToSpeech(mService, this);
  }

  /**
   * The field is cleared after shutdown, so a second call does nothing.
   */
  public void shutdownTTS() {
    if (mTts != null) {
      mTts.shutdown();
      mTts = null;
    }
  }

  @Override
  public void onInit(int status) {
  }
}
