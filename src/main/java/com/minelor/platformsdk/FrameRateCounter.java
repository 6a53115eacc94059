package com.minelor.platformsdk;

class FrameRateCounter {

    private final int THIRTY = 30;

    private long _frameIndex = 1;
    private long[] _stamps = new long[THIRTY];

    public long getFrameIndex() {
        return _frameIndex;
    }

    /**
     * Rate is computed from the last two stamps only, e.g. stamps 16,666,667 ns apart give 60 fps.
     * Before any update both stamps are 0, so it returns 0.
     */
    public float getCurrentFPS() {
        float deltaT = (_stamps[(int) (_frameIndex % THIRTY)] - _stamps[(int) ((_frameIndex - 1) % THIRTY)]) / 1000000000.f;
        if (deltaT == 0)
            return 0;
        return 1.f / deltaT;
    }

    public void update(){
        _frameIndex++;
        // Stamps live in a 30-slot ring indexed by frame number modulo 30.
        _stamps[(int)(_frameIndex % THIRTY)] = System.nanoTime();
    }
}
