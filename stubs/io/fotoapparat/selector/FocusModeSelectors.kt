// Stand-in for Fotoapparat 2.7.0 (io.fotoapparat:fotoapparat, not served): called members only. The camera is the
// stand-in device's (io.fotoapparat.hardware.StandInCamera): a back and a front lens that take plain generated pictures.
package io.fotoapparat.selector

import io.fotoapparat.parameter.FocusMode

typealias FocusModeSelector = Iterable<FocusMode>.() -> FocusMode?

fun fixed(): FocusModeSelector = single(FocusMode.Fixed)

fun autoFocus(): FocusModeSelector = single(FocusMode.Auto)

fun continuousFocusPicture(): FocusModeSelector = single(FocusMode.ContinuousFocusPicture)
