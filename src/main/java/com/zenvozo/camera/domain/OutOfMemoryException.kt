/*
 * Reported in place of an OutOfMemoryError raised while decoding or rotating.
 */
package com.zenvozo.camera.domain

class OutOfMemoryException : Exception()
