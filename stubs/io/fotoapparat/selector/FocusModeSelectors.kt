// Stand-in for Fotoapparat 2.7.0 (io.fotoapparat:fotoapparat, not served): called members only. No camera is opened:
// the lenses on offer are those android.hardware.Camera reports, the preview stays black and a picture holds no photo.
package io.fotoapparat.selector

import io.fotoapparat.parameter.FocusMode

typealias FocusModeSelector = Iterable<FocusMode>.() -> FocusMode?

fun fixed(): FocusModeSelector = single(FocusMode.Fixed)

fun autoFocus(): FocusModeSelector = single(FocusMode.Auto)

fun continuousFocusPicture(): FocusModeSelector = single(FocusMode.ContinuousFocusPicture)
