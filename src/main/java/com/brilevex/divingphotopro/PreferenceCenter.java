/*
 * Persists camera and app settings as single values in one private SharedPreferences file named by
 * PREFS_TAG, with a static save and a static get for each setting. Each call opens the file
 * through the given Context, so any Context from this app reaches the same data and no instance
 * state is kept. Every save commits synchronously, so a get issued after a save returns the new
 * value. Most settings are split into separate back and front camera keys, and size settings are
 * split further into photo and video keys. Gets do not fail on an unset key; they fall back to a
 * per-key default.
 */
package com.brilevex.divingphotopro;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceCenter {


	/**
	 * File name used by every method. It is public and not final, so reassigning it at runtime
	 * makes all later saves and gets use a different file, and values written under the old name
	 * are no longer seen.
	 */
	public static String PREFS_TAG = "divingPhoto";
	
	
	/**
	 * Only ever stores true, and no method in this class writes false to this key, so once set the
	 * flag stays set until the app's data is cleared.
	 */
	public static void setTutorialComplete(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("tutorial_complete", true);
		// commit writes to storage on the calling thread before returning, so the flag is already
		// stored when the next screen reads it; its boolean result is not checked here.
		editor.commit();
	}
	
	public static boolean getTutorialComplete(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		// Returns false until setTutorialComplete has run once.
		return prefs.getBoolean("tutorial_complete", false);
	}
	
	
	
	/**
	 * Stores pos as given, with no range check. This key must always hold an int, because getInt
	 * on a key that holds another type throws ClassCastException.
	 */
	public static void saveBackCameraSize(Context context, int pos) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("back_camera_size", pos);
		editor.commit();
	}
	
	public static int getBackCameraSize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		// An unsaved size reads as 0, the same as a saved 0, so callers cannot tell the two apart.
		return prefs.getInt("back_camera_size", 0);
	}
	
	public static void saveFrontCameraSize(Context context, int pos) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("front_camera_size", pos);
		editor.commit();
	}
	
	public static int getFrontCameraSize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("front_camera_size", 0);
	}

	/**
	 * Video sizes use their own keys, so choosing a photo size for a camera leaves its video size
	 * unchanged, and the reverse.
	 */
	public static void saveBackCameraSizeVideo(Context context, int pos) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("back_camera_size_video", pos);
		editor.commit();
	}
	
	public static int getBackCameraSizeVideo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("back_camera_size_video", 0);
	}
	
	public static void saveFrontCameraSizeVideo(Context context, int pos) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("front_camera_size_video", pos);
		editor.commit();
	}
	
	public static int getFrontCameraSizeVideo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("front_camera_size_video", 0);
	}

	/**
	 * Preview sizes are stored apart from capture sizes; for example, saving 3 here and 1 with
	 * saveBackCameraSize leaves getBackCameraPreviewSize at 3 and getBackCameraSize at 1.
	 */
	public static void saveBackCameraPreviewSize(Context context, int pos) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("back_camera_preview_size", pos);
		editor.commit();
	}
	
	public static int getBackCameraPreviewSize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("back_camera_preview_size", 0);
	}
	
	public static void saveFrontCameraPreviewSize(Context context, int pos) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("front_camera_preview_size", pos);
		editor.commit();
	}
	
	public static int getFrontCameraPreviewSize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("front_camera_preview_size", 0);
	}

	/**
	 * Four preview keys exist in total, one for each pairing of back or front camera with photo or
	 * video.
	 */
	public static void saveBackCameraPreviewSizeVideo(Context context, int pos) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("back_camera_preview_size_video", pos);
		editor.commit();
	}
	
	public static int getBackCameraPreviewSizeVideo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("back_camera_preview_size_video", 0);
	}
	
	public static void saveFrontCameraPreviewSizeVideo(Context context, int pos) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("front_camera_preview_size_video", pos);
		editor.commit();
	}
	
	public static int getFrontCameraPreviewSizeVideo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("front_camera_preview_size_video", 0);
	}

	
	/**
	 * White balance is kept per camera: back and front each have their own key, and both default
	 * to 0.
	 */
	public static void saveWhiteBalanceBack(Context context, int pos) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("wb_back", pos);
		editor.commit();
	}
	
	public static int getWhiteBalanceBack(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("wb_back", 0);
	}
	
	public static void saveWhiteBalanceFront(Context context, int pos) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("wb_front", pos);
		editor.commit();
	}
	
	public static int getWhiteBalanceFront(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("wb_front", 0);
	}
	
	
	/**
	 * Metering follows the same per-camera split as white balance, with unset keys reading 0.
	 */
	public static void saveMeteringBack(Context context, int pos) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("meter_back", pos);
		editor.commit();
	}
	
	public static int getMeteringBack(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("meter_back", 0);
	}
	
	public static void saveMeteringFront(Context context, int pos) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("meter_front", pos);
		editor.commit();
	}
	
	public static int getMeteringFront(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("meter_front", 0);
	}
	
	
	/**
	 * ISO is stored as text rather than an int, in two entries per camera: a value and a key, each
	 * saved by its own call.
	 */
	public static void saveIsoBackValue(Context context, String val) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("iso_back_value", val);
		editor.commit();
	}

	public static String getIsoBackValue(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		// Falls back to the literal text Default rather than null, so callers can use the result
		// without a null check.
		return prefs.getString("iso_back_value", "Default");
	}

	/**
	 * Nothing ties this entry to iso_back_value; a caller that saves one without the other leaves
	 * the pair out of step.
	 */
	public static void saveIsoBackKey(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("iso_back_key", key);
		editor.commit();
	}

	public static String getIsoBackKey(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		// Unlike the value, an unset key reads as null, so callers must handle null here.
		return prefs.getString("iso_back_key", null);
	}
	
	public static void saveIsoFrontValue(Context context, String val) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("iso_front_value", val);
		editor.commit();
	}

	/**
	 * Uses the same defaults as the back camera: Default for the value and null for the key below.
	 */
	public static String getIsoFrontValue(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getString("iso_front_value", "Default");
	}

	public static void saveIsoFrontKey(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("iso_front_key", key);
		editor.commit();
	}

	public static String getIsoFrontKey(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getString("iso_front_key", null);
	}
	
	
	/**
	 * A single setting shared by both cameras, not split into back and front keys.
	 */
	public static void saveCameraChoice(Context context, int choice) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("camera_choice", choice);
		editor.commit();
	}

	public static int getCameraChoice(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("camera_choice", 0);
	}
	
	/**
	 * EV is saved as an int step count per camera; negative steps are stored as given.
	 */
	public static void saveEvBack(Context context, int step) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ev_back", step);
		editor.commit();
	}
	
	public static int getEvBack(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("ev_back", 0);
	}
	
	public static void saveEvFront(Context context, int step) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ev_front", step);
		editor.commit();
	}
	
	public static int getEvFront(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("ev_front", 0);
	}
	
	
	/**
	 * Grid defaults to false when it has never been saved.
	 */
	public static void saveGrid(Context context, boolean grid) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("grid", grid);
		editor.commit();
	}
	
	public static boolean getGrid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getBoolean("grid", false);
	}
	
	/**
	 * Flash is one int for the whole app rather than per camera, and it reads 0 when unset.
	 */
	public static void saveFlash(Context context, int flash) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("flash", flash);
		editor.commit();
	}
	
	public static int getFlash(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("flash", 0);
	}
	
	public static void saveWaterMode(Context context, int mode) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("water_mode", mode);
		editor.commit();
	}
	
	public static int getWaterMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("water_mode", 0);
	}
	
	public static void savePreviewTime(Context context, int time) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("preview_time", time);
		editor.commit();
	}
	
	/**
	 * Unlike most int settings here, an unset preview_time reads as 1, not 0.
	 */
	public static int getPreviewTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("preview_time", 1);
	}
	
	public static void saveShutterSound(Context context, int state) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("shutter_sound", state);
		editor.commit();
	}
	
	/**
	 * Defaults to 1 when never saved, so a fresh install reads the state stored as 1 rather than
	 * 0.
	 */
	public static int getShutterSound(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("shutter_sound", 1);
	}

	public static void saveFixColor(Context context, int state) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("fix_color", state);
		editor.commit();
	}

	/**
	 * Also defaults to 1 rather than 0.
	 */
	public static int getFixColor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("fix_color", 1);
	}
	
	public static void saveCompatibleMode(Context context, int mode) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("compatible_mode", mode);
		editor.commit();
	}
	/**
	 * Compatible mode and its recording time are separate keys; saving one never changes the
	 * other.
	 */
	public static int getCompatibleMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("compatible_mode", 0);
	}
	
	public static void saveRecordingTimeInCompatibleMode(Context context, int time) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("recording_time_in_compatible_mode", time);
		editor.commit();
	}
	
	/**
	 * Defaults to 10000 when nothing has been saved; the stored value is returned unchanged, with
	 * no scaling.
	 */
	public static int getRecordingTimeInCompatibleMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("recording_time_in_compatible_mode", 10000);
	}
	

	/**
	 * The getter comes before its setter here; both use the path_choice key, which defaults to 0.
	 */
	public static int getPathChoice(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getInt("path_choice", 0);
	}
	
	public static void savePathChoice(Context context, int pathChoice) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("path_choice", pathChoice);
		editor.commit();
	}
	
	
	/**
	 * Stored with putLong and read with getLong. Reading this key with getInt, or saving an int
	 * under it elsewhere, would throw ClassCastException because SharedPreferences keeps the
	 * stored type.
	 */
	public static long getLastTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getLong("last_time", 0);
	}

	public static void saveLastTime(Context context, long lastTime) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("last_time", lastTime);
		editor.commit();
	}
	

	/**
	 * Returns null when no path has been saved.
	 */
	public static String getCustomPath(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		return prefs.getString("custom_path", null);
	}

	/**
	 * Passing null removes the custom_path entry, so getCustomPath then returns null again.
	 */
	public static void saveCustomPath(Context context, String path) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("custom_path", path);
		editor.commit();
	}
	
}
