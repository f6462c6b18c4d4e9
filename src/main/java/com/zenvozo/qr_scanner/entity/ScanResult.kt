package com.zenvozo.qr_scanner.entity

/**
 * What a QR scan ended with.
 */
sealed class ScanResult {

    /** The user closed the scanner without a code. */
    class Cancelled : ScanResult()

    /** The scanner could not run or read a code. */
    class Failure : ScanResult()

    /** The scanner was not allowed to use the camera. */
    class PermissionDenied : ScanResult()

    /** The text of the scanned code. */
    class Success(val result: String) : ScanResult()
}
