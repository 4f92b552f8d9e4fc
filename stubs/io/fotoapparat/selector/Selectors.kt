// Stand-in for Fotoapparat 2.7.0 (io.fotoapparat:fotoapparat, not served): called members only. The camera is the
// stand-in device's (io.fotoapparat.hardware.StandInCamera): a back and a front lens that take plain generated pictures.
package io.fotoapparat.selector

/** The first selector's choice that is not null. */
fun <Input> firstAvailable(vararg functions: Iterable<Input>.() -> Input?): Iterable<Input>.() -> Input? = {
    functions.asSequence().mapNotNull { it(this) }.firstOrNull()
}

/** The preference, when it is on offer. */
fun <Input> single(preference: Input): Iterable<Input>.() -> Input? = {
    if (preference in this) preference else null
}
