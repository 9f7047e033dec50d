package com.zenlerix.Helper

import androidx.core.content.FileProvider

/**
 * The FileProvider behind the camera's output Uri (authority com.androidnetworking.provider). A
 * FileProvider class serves one authority in this androidx core, so the camera's has its own.
 */
class CameraFileProvider : FileProvider()
