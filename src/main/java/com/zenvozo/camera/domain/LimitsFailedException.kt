/*
 * Signals that a decoded bitmap failed one of the configured media limits.
 */
package com.zenvozo.camera.domain

class LimitsFailedException : Exception()
