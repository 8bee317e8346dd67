JDK := $(dir $(realpath $(shell which javac)))..

test: target/libserviceJava_jni.so
	mvn -B test

target/libserviceJava_jni.so: stubs/serviceJava_jni.cpp
	mkdir -p target
	g++ -shared -fPIC -I$(JDK)/include -I$(JDK)/include/linux -o $@ $< -pthread

.PHONY: test
