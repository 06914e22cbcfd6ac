/*
 * Stand-in for the NeoReader SDK's native library "lavalib", which can't be had. It holds the one
 * native method the tree declares, ViewfinderView.getNeomPNG(), and returns a plain placeholder
 * logo: a 32x16 PNG of one green rectangle.
 */
#include <jni.h>

static const char PNG[] =
	"\211PNG\015\012\032\012\000\000\000\015IHDR\000\000\000 \000\000\000\020"
	"\010\006\000\000\000w\000}Y\000\000\000$IDATx\332c`\030\005P\240Wk\364"
	"\237\236x\324\001\243\016\030u\300\250\003F\0350\370\0340b\001\000\267Kp"
	"\337\265\077\015\337\000\000\000\000IEND\256B`\202";

JNIEXPORT jbyteArray JNICALL Java_de_norsalin_neoreadersdk_ViewfinderView_getNeomPNG(JNIEnv *env, jobject self)
{
	jbyteArray png = (*env)->NewByteArray(env, sizeof PNG - 1);
	if (png != NULL)
		(*env)->SetByteArrayRegion(env, png, 0, sizeof PNG - 1, (const jbyte *) PNG);
	return png;
}
