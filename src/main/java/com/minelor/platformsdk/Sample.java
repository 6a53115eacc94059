/*
 * Collects performance figures for one scene. The constructor records the start time, frame index,
 * memory and FPS, and starts a Timer that calls EventTracker.trackInScene on a fixed period. Each
 * takeSample call widens the FPS and memory ranges and moves the end time and end frame index
 * forward. The getters derive duration, frame count and average memory from that shared state.
 * invalidate must be called to stop the repeating timer.
 */
package com.minelor.platformsdk;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class Sample {
    private double _minAvailableMemorySize;
    private double _maxAvailableMemorySize;
    private float _maxFPS;
    private float _minFPS;

    public float getMinFPS(){
        return _minFPS;
    }

    public float getMaxFPS(){
        return _maxFPS;
    }

    public double getMaxAvailableMemorySize(){
        return _maxAvailableMemorySize;
    }

    public double getMinAvailableMemorySize() {
        return _minAvailableMemorySize;
    }

    public double getDuration(){
        // Milliseconds between creation and the latest takeSample, turned into seconds: a 2500 ms
        // gap returns 2.5, and before any takeSample the result is 0.
        double interval = _lastUpdateDate.getTime() - _beginDate.getTime();
        return  interval/1000.0;
    }

    public long getTotalFrames(){
        // Before the first takeSample the end index is the begin index, so this is 0.
        return _endFrameIndex-_beginFrameIndex;
    }

    public double getAverageMemorySize(){
        // The sum holds only takeSample readings, not the constructor's, while min and max include
        // it. Before any takeSample this is 0.0/0, which Java evaluates to NaN.
        return _totalAvailableMemorySize/_sampleTimes;
    }

    /**
     * Initializes a new sample which tracks frame rate and memory information in a scene and
     * periodically tracks the in-scene event.
     * @param sceneName Assigned scene name where the sample runs.
     */
    public Sample(String sceneName, double sampleInterval, FrameRateCounter frameRateCounter){
        _frameRateCounter = frameRateCounter;
        _sceneName = sceneName;
        _inSceneInterval = sampleInterval;
        _beginDate = new Date();
        _lastUpdateDate = _beginDate;
        _endFrameIndex = _beginFrameIndex = frameRateCounter.getFrameIndex();
        // Seeding min and max with one real reading lets takeSample compare with Math.min and
        // Math.max without a sentinel value.
        _maxAvailableMemorySize = _minAvailableMemorySize = AnalyticsUtils.getRunningAppMemoryMB();
        _maxFPS = _minFPS = frameRateCounter.getCurrentFPS();

        _timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not on the thread that created the
                // sample.
                EventTracker.trackInScene(_sceneName);
            }
        };
        // Seconds become milliseconds, used as both the first delay and the period: 2.0 gives a
        // first call after 2000 ms, then one every 2000 ms. Timer.schedule rejects a period of
        // zero, so intervals under 1 ms throw IllegalArgumentException.
        long delay = (long)(sampleInterval*1000);
        _timer.schedule(task, delay, delay);
    }

    public void invalidate(){
        //cancel the timer task, or it will automatically track inScene which is not expected
        _timer.cancel();
        // With the reference cleared, a second invalidate call would dereference null, so it must
        // be called only once.
        _timer = null;
    }

    public void takeSample(){
        // This count is the divisor for getAverageMemorySize.
        ++_sampleTimes;
        _lastUpdateDate = new Date();
        _endFrameIndex = _frameRateCounter.getFrameIndex();
        float currentFPS = _frameRateCounter.getCurrentFPS();
        _maxFPS = Math.max(currentFPS, _maxFPS);
        _minFPS = Math.min(currentFPS, _minFPS);
        double currentMemorySize = AnalyticsUtils.getRunningAppMemoryMB();
        _totalAvailableMemorySize += currentMemorySize;
        _maxAvailableMemorySize = Math.max(currentMemorySize, _maxAvailableMemorySize);
        _minAvailableMemorySize = Math.min(currentMemorySize, _minAvailableMemorySize);
    }

    private Date _beginDate;
    private Date _lastUpdateDate;
    private FrameRateCounter _frameRateCounter;
    private long _beginFrameIndex;
    private long _endFrameIndex;
    private String _sceneName;

    private long _sampleTimes;
    private double _inSceneInterval;
    private double _totalAvailableMemorySize;
    private Timer _timer;

}
