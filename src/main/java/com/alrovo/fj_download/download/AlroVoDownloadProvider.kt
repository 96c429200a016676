/*
 * Declares a FileProvider subclass that adds no behavior of its own.
 */
package com.alrovo.fj_download.download

import androidx.core.content.FileProvider

class AlroVoDownloadProvider : FileProvider()
