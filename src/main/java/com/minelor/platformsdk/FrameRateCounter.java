/*
 * Estimates frames per second from the gap between the two newest System.nanoTime stamps, which
 * update writes into a 30-slot ring indexed by frame count modulo 30.
 */
package com.minelor.platformsdk;

class FrameRateCounter {

    private final int STAMP_COUNT = 30;

    private long _frameIndex = 1;
    private long[] _stamps = new long[STAMP_COUNT];

    public long getFrameIndex() {
        return _frameIndex;
    }

    public float getCurrentFPS() {
        // For example, stamps 16,666,667 ns apart give about 0.0167 s and so about 60 FPS. Before
        // any update, both slots are 0 and the method returns 0.
        float deltaT = (_stamps[(int) (_frameIndex % STAMP_COUNT)] - _stamps[(int) ((_frameIndex - 1) % STAMP_COUNT)]) / 1000000000.f;
        if (deltaT == 0)
            return 0;
        return 1.f / deltaT;
    }

    public void update(){
        _frameIndex++;
        _stamps[(int)(_frameIndex % STAMP_COUNT)] = System.nanoTime();
    }
}
