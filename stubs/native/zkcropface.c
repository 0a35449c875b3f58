/* Stand-in for the native face-crop library behind com.quanetia.biometric.ZKCropFace: no face detection is rebuilt;
 * zkCropFaceCrop reports success with the whole photo as the crop (the input image written to the output path
 * unchanged), and fails (-100) only when a file cannot be read or written. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *path_of(JNIEnv *env, jbyteArray bytes) {
	jsize length = (*env)->GetArrayLength(env, bytes);
	char *path = malloc(length + 1);
	(*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *) path);
	path[length] = '\0';
	return path;
}

JNIEXPORT jint JNICALL Java_com_quanetia_biometric_ZKCropFace_zkCropFaceInit(JNIEnv *env, jclass cls, jbyteArray config) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_quanetia_biometric_ZKCropFace_zkCropFaceCrop(JNIEnv *env, jclass cls, jbyteArray input, jbyteArray output) {
	char *in_path = path_of(env, input);
	char *out_path = path_of(env, output);
	FILE *in = fopen(in_path, "rb");
	FILE *out = in ? fopen(out_path, "wb") : NULL;
	int result = in && out ? 0 : -100;
	char buffer[8192];
	size_t count;
	while (result == 0 && (count = fread(buffer, 1, sizeof buffer, in)) > 0) {
		if (fwrite(buffer, 1, count, out) != count) {
			result = -100;
		}
	}
	if (in) fclose(in);
	if (out) fclose(out);
	free(in_path);
	free(out_path);
	return result;
}

JNIEXPORT jint JNICALL Java_com_quanetia_biometric_ZKCropFace_zkCropFaceFinal(JNIEnv *env, jclass cls) {
	return 0;
}
