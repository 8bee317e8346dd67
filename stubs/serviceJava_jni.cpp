// Stand-in for the instrument's serviceJava_jni: one board kept in memory, and a thread firing shots.
#include <jni.h>
#include <atomic>
#include <mutex>
#include <thread>
#include <unistd.h>
#include <vector>
using namespace std;
#define NATIVE(ret, cls, name, ...) extern "C" JNIEXPORT ret JNICALL \
	Java_com_jalradex_libz_##cls##_##name(JNIEnv *env, jobject thiz, ##__VA_ARGS__)
#define F(ret, name, ...) NATIVE(ret, LIBZService, name, ##__VA_ARGS__)
#define PIXELS 2048

static int fpga[16] = {0x4C5A, 0x0843}, ad[4][16], armStatus;
static vector<jbyte> usart, i2c[128];
static JavaVM *vm;
static jclass dataClass;
typedef lock_guard<recursive_mutex> Hold;
struct Service { recursive_mutex lock; vector<jobject> listeners; thread run; atomic<bool> stop; };

static jfieldID ptrField(JNIEnv *env, jobject o) { return env->GetFieldID(env->GetObjectClass(o), "mNativePtr", "J"); }
static void *ptr(JNIEnv *env, jobject o) { return (void *) env->GetLongField(o, ptrField(env, o)); }
#define S ((Service *) ptr(env, thiz))

static void notify(JNIEnv *env, Service *s, const char *name, const char *sig, ...) {
	Hold hold(s->lock);
	for (size_t i = 0; i < s->listeners.size(); i++) {
		jobject l = s->listeners[i];
		va_list args;
		va_start(args, sig);
		env->CallVoidMethodV(l, env->GetMethodID(env->GetObjectClass(l), name, sig), args);
		va_end(args);
	}
}

static void fire(Service *s) {
	JNIEnv *env;
	vm->AttachCurrentThread((void **) &env, NULL);
	for (int n = 1; !fpga[6] || n <= fpga[6]; n++) {
		usleep(fpga[7] * 1000);
		if (s->stop) break;
		env->PushLocalFrame(8);
		jdouble *pixels = new jdouble[4 * PIXELS];
		for (int i = 0; i < 4 * PIXELS; i++) pixels[i] = fpga[4] * (i / PIXELS + 1) + i % PIXELS;
		jobject data = env->NewObject(dataClass, env->GetMethodID(dataClass, "<init>", "(I)V"), n);
		env->SetLongField(data, ptrField(env, data), (jlong) pixels);
		notify(env, s, "onFPGAData", "(Lcom/jalradex/libz/LIBZFPGAData;)V", data);
		env->PopLocalFrame(NULL);
	}
	vm->DetachCurrentThread();
}

static void halt(Service *s) {
	s->stop = true;
	if (s->run.joinable()) s->run.join();
}

F(void, native_1init) {
	env->GetJavaVM(&vm);
	if (!dataClass) dataClass = (jclass) env->NewGlobalRef(env->FindClass("com/jalradex/libz/LIBZFPGAData"));
	env->SetLongField(thiz, ptrField(env, thiz), (jlong) new Service());
}
F(void, native_1finalize) {
	halt(S);
	for (jobject l : S->listeners) env->DeleteGlobalRef(l);
	delete S;
}
F(void, addListener, jobject l) {
	Hold hold(S->lock);
	S->listeners.push_back(env->NewGlobalRef(l));
}
F(void, removeListener, jobject l) {
	Hold hold(S->lock);
	for (auto i = S->listeners.begin(); i != S->listeners.end(); i++)
		if (env->IsSameObject(*i, l)) { env->DeleteGlobalRef(*i); S->listeners.erase(i); return; }
}
F(void, writeFPGARegister, jint reg, jint value) {
	fpga[reg] = value;
	notify(env, S, "onFPGARegisterChange", "(II)V", reg, value);
}
F(jint, readFPGARegister, jint reg) { return fpga[reg]; }
F(void, writeADRegister, jint dev, jint reg, jint value) { ad[dev][reg] = value; }
F(jint, readADRegister, jint dev, jint reg) { return ad[dev][reg]; }
F(void, go) {
	halt(S);
	S->stop = false;
	S->run = thread(fire, S);
}
F(void, halt) { halt(S); }

static jint transfer(JNIEnv *env, vector<jbyte> &bytes, jint count, jbyteArray data, bool write) {
	if (write) {
		bytes.resize(count);
		env->GetByteArrayRegion(data, 0, count, bytes.data());
	} else {
		count = min<jint>(count, bytes.size());
		env->SetByteArrayRegion(data, 0, count, bytes.data());
	}
	return count;
}
F(jint, writeMicro, jint count, jbyteArray data) { return transfer(env, usart, count, data, true); }
F(jint, readMicro, jint max, jbyteArray data) { return transfer(env, usart, max, data, false); }
F(jint, i2cWrite, jint addr, jint count, jbyteArray data) { return transfer(env, i2c[addr], count, data, true); }
F(jint, i2cRead, jint addr, jint max, jbyteArray data) { return transfer(env, i2c[addr], max, data, false); }
F(jfloat, getArgonPressure, jint sensor) { return fpga[3] & 0x40 ? 80 - sensor : 0; }
F(jint, getLaserArmStatus) { return armStatus; }
F(void, setLaserArmStatus, jint status) { armStatus = status; }

NATIVE(jint, LIBZFPGAData, getBufferSize, jint sp) { return PIXELS; }
NATIVE(void, LIBZFPGAData, getBuffer, jint sp, jdoubleArray dest) {
	env->SetDoubleArrayRegion(dest, 0, PIXELS, (jdouble *) ptr(env, thiz) + sp * PIXELS);
}
NATIVE(void, LIBZFPGAData, native_1finalize) { delete[] (jdouble *) ptr(env, thiz); }
