/*
 * Stand-in for the vendor's libcommon-hcilab. Vocoder and FrontEnd load it before their own
 * libraries and call nothing in it, so it holds nothing.
 */
#include <jni.h>
