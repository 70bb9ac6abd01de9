/* Stand-in for the native engine libNdkGLRenderer.so (not in the tree): placeholder. */
#include <jni.h>
