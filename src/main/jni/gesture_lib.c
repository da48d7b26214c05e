/*
 * gesture_lib: the SDK's native gesture distance, loaded by GestureRecognizer
 * (System.loadLibrary("gesture_lib")) for its calculateDistance.
 *
 * Each series is the flat int array that GestureRecognizer makes of a template line or a
 * capture: x, y, z of one sample after another, as GestureManager wrote them from the wand's
 * accelerometer and gyro replies. A template and a capture are compared by dynamic time
 * warping, acceleration and gyro apart; the cost of matching two samples is the sum of the
 * absolute differences of their axes, and the warped cost is divided by the two lengths
 * together so that long and short templates compare alike.
 *
 * Returns {accelerationDistance, gyroDistance}, or an error code in the first slot:
 *   -1  invalid template: a series missing or empty, not whole x, y, z samples, acceleration
 *       and gyro of unlike sample counts, or more than MAX_SAMPLES samples
 *   -2  capture too long: more than MAX_SAMPLES samples
 *   -3  invalid capture: as for the template, short of length
 */
#include <jni.h>
#include <limits.h>
#include <stdint.h>
#include <stdlib.h>

#define AXES 3
/* 20 seconds of samples at the wand's 20 ms gesture interval */
#define MAX_SAMPLES 1000

#define INVALID_TEMPLATE -1
#define CAPTURE_TOO_LONG -2
#define INVALID_CAPTURE -3

/* Sample count of a series, or -1 if it is missing, empty or not whole samples. */
static int sample_count(JNIEnv *env, jintArray series)
{
	jsize length;

	if (series == NULL)
		return -1;
	length = (*env)->GetArrayLength(env, series);
	if (length == 0 || length % AXES != 0)
		return -1;
	return length / AXES;
}

/* Sample count shared by acceleration and gyro of one gesture, or -1. */
static int gesture_samples(JNIEnv *env, jintArray acc, jintArray gyro)
{
	int acc_samples = sample_count(env, acc);
	int gyro_samples = sample_count(env, gyro);

	if (acc_samples < 0 || acc_samples != gyro_samples)
		return -1;
	return acc_samples;
}

static int64_t sample_cost(const jint *a, const jint *b)
{
	int64_t cost = 0;
	int axis;

	for (axis = 0; axis < AXES; axis++)
		cost += llabs((int64_t) a[axis] - (int64_t) b[axis]);
	return cost;
}

/* Dynamic time warping distance of two series of n and m samples (two rows of the cost table). */
static jint warped_distance(const jint *a, int n, const jint *b, int m, int64_t *rows)
{
	int64_t *previous = rows;
	int64_t *current = rows + m + 1;
	int64_t *swap;
	int64_t best, total;
	int i, j;

	previous[0] = 0;
	for (j = 1; j <= m; j++)
		previous[j] = INT64_MAX;

	for (i = 1; i <= n; i++) {
		current[0] = INT64_MAX;
		for (j = 1; j <= m; j++) {
			best = previous[j - 1];
			if (previous[j] < best)
				best = previous[j];
			if (current[j - 1] < best)
				best = current[j - 1];
			current[j] = best + sample_cost(a + (i - 1) * AXES, b + (j - 1) * AXES);
		}
		swap = previous;
		previous = current;
		current = swap;
	}

	total = (previous[m] + (n + m) / 2) / (n + m);
	return total > INT_MAX ? INT_MAX : (jint) total;
}

static jint series_distance(JNIEnv *env, jintArray template_series, int n,
		jintArray captured_series, int m, int64_t *rows)
{
	jint *a = (*env)->GetIntArrayElements(env, template_series, NULL);
	jint *b = (*env)->GetIntArrayElements(env, captured_series, NULL);
	jint distance = warped_distance(a, n, b, m, rows);

	(*env)->ReleaseIntArrayElements(env, captured_series, b, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, template_series, a, JNI_ABORT);
	return distance;
}

JNIEXPORT jintArray JNICALL
Java_com_obbenex_smartrobot_sdk_gesturerecognizer_GestureRecognizer_calculateDistance(
		JNIEnv *env, jobject recognizer, jintArray template_acc, jintArray template_gyro,
		jintArray captured_acc, jintArray captured_gyro)
{
	jint result[2] = { 0, 0 };
	jintArray distances;
	int64_t *rows;
	int n = gesture_samples(env, template_acc, template_gyro);
	int m = gesture_samples(env, captured_acc, captured_gyro);

	if (n < 0 || n > MAX_SAMPLES) {
		result[0] = INVALID_TEMPLATE;
	} else if (m < 0) {
		result[0] = INVALID_CAPTURE;
	} else if (m > MAX_SAMPLES) {
		result[0] = CAPTURE_TOO_LONG;
	} else {
		rows = malloc(2 * (m + 1) * sizeof(int64_t));
		if (rows == NULL) {
			(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "gesture_lib");
			return NULL;
		}
		result[0] = series_distance(env, template_acc, n, captured_acc, m, rows);
		result[1] = series_distance(env, template_gyro, n, captured_gyro, m, rows);
		free(rows);
	}

	distances = (*env)->NewIntArray(env, 2);
	if (distances != NULL)
		(*env)->SetIntArrayRegion(env, distances, 0, 2, result);
	return distances;
}
