/*
 * Checks and requests read and write storage permissions, with or without RECORD_AUDIO.
 */
package com.gallanex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class StoragePermissions {
  /**
   * True only when both write and read storage are granted.
   */
  public static boolean hasStoragePermissions(Context context) {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * All three must be granted, and a single denial gives false.
   */
  public static boolean hasStorageAndAudioPermissions(Context context) {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * The answer reaches the activity's onRequestPermissionsResult with the same requestCode.
   */
  public static void requestStoragePermissions(Activity activity, int requestCode) {
    ActivityCompat
        .requestPermissions(activity, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
  }

  /**
   * Same as requestStoragePermissions with RECORD_AUDIO added, and the answer arrives the same way
   * under requestCode. The system skips prompts for permissions already granted.
   */
  public static void requestStorageAndAudioPermissions(Activity activity, int requestCode) {
      ActivityCompat
              .requestPermissions(activity, new String[] {
                      Manifest.permission.WRITE_EXTERNAL_STORAGE,
                      Manifest.permission.READ_EXTERNAL_STORAGE,
                      Manifest.permission.RECORD_AUDIO}, requestCode);
  }

  }
