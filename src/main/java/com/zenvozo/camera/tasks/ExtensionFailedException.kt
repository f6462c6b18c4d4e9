package com.zenvozo.camera.tasks

/**
 * Reported when a picked file that is not an image has an extension the media limits don't allow.
 */
class ExtensionFailedException : Exception()
