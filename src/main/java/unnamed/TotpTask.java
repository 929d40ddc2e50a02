/*
 * Runnable that, once started, reposts itself on a Handler to tell a listener when the time step
 * changes and how many milliseconds remain until the next code. Each run reads the corrected
 * clock, or the system time when no clock is given, and compares the current step with the last
 * one seen. It then reports the remaining time and schedules the next run aligned to periodMillis
 * within the step. stop only sets a flag, so a run that is already posted returns without
 * notifying or rescheduling, and a stopped task cannot be restarted.
 */
package unnamed;

import android.os.Handler;

/**
 * TotpTask 此类负责报告TOTP步骤的变化以及距下一个TOTP代码的剩余时间。
 * TotpTask 不能应用于HOTP，因为，“动态”的一部分名字指的是这样的事实：即时间的推移，这只发生于TOTP代码改变。
 */
public class TotpTask implements Runnable {

	public interface TotpTaskListener {
		/**
		 * 当前步骤改变时被调用（即在时间轴中的下一个阶梯上）。
		 */
		void onStepChanged();

		/**
		 * 代码刷新时调用，参数为距下一个代码的毫秒数
		 */
		void onCodeChanged(long millisUntilNextCode);
	}

	private final TimeStep timeStep;
	private final TimeCorrection clock;
	private long offset;
	private final long periodMillis;//间隔

	/**
	 * Created without a Looper argument, so the task must be built on a thread that has a Looper;
	 * its runs execute on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Starting at Long.MIN_VALUE makes the first run report a step change.
	 */
	private long lastStep = Long.MIN_VALUE;
	private long currentTime;

	private boolean stopped;
	private TotpTaskListener listener;

	/**
	 * offset shifts only the alignment of scheduled runs, not the step or the remaining-time
	 * calculation.
	 */
	public TotpTask(TimeStep timeStep, TimeCorrection clock, long offset, long periodMillis) {
		this.timeStep = timeStep;
		this.clock = clock;
		this.offset = offset;
		this.periodMillis = periodMillis;
	}

	public void setListener(TotpTaskListener listener) {
		this.listener = listener;
	}

	public void restart() {
		if (stopped) {
			throw new IllegalStateException(
					"Task already stopped and cannot be restarted.");
		}
		// Runs at once, and that run posts the next one.
		run();
	}

	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		if (stopped) {
			return;
		}

		if (null != this.clock)
			currentTime = clock.currentCorrectedTimeMillis();
		else
			currentTime = System.currentTimeMillis();

		// 如果已进入新的一步，通知客户端
		long currentStep = toStep(currentTime);
		if (lastStep != currentStep) {
			lastStep = currentStep;
			notifyStepChanged();
		}

		long millisUntilNextCode = millisUntilNextCode(currentTime);
		notifyCodeRefresh(millisUntilNextCode);

		// 刷新指定的延迟后，重新安排任务
		scheduleNext();
	}
	
	private void scheduleNext() {
		long now = (null != this.clock) ? clock.currentCorrectedTimeMillis() : System.currentTimeMillis();
		long msIntoCurrentInterval = stepOffsetDelay(now + offset);
		// With a 1000 ms period and now plus offset 600 ms into the step, the delay is 1000 - 600
		// = 400 ms, so runs land on whole-second boundaries of the step.
		long nextDelay = periodMillis - (msIntoCurrentInterval % periodMillis);//计算时间
		handler.postDelayed(this, nextDelay);
	}
	
	/**
	 * 通知客户端距下一个TOTP代码的剩余时间。
	 */
	private void notifyCodeRefresh(long millisUntilNextCode) {
		if (listener != null && !stopped) {
			listener.onCodeChanged(millisUntilNextCode);
		}
	}

	/**
	 * 通知客户端步骤已改变。
	 */
	private void notifyStepChanged() {
		if (listener != null && !stopped) {
			listener.onStepChanged();
		}
	}
	
	private long toStep(long timeMillis) {
		return timeStep.toStep(TimeUtils.millisToSeconds(timeMillis));
	}

	/**
	 * With 30-second steps, 95000 ms is in step 3. Step 4 starts at 120 s, so 25000 ms remain.
	 */
	private long millisUntilNextCode(long now) {
		long nextValueStep = toStep(now) + 1;
		long nextValueTime = TimeUtils.secondsToMillis(timeStep.toTime(nextValueStep));
		return nextValueTime - now;
	}

	/**
	 * Milliseconds elapsed since the start of the step that contains now; 95500 ms gives 95500 -
	 * 90000 = 5500.
	 */
	private long stepOffsetDelay(long now) {
		return now
				- TimeUtils.secondsToMillis(timeStep.toTime(timeStep.toStep(TimeUtils.millisToSeconds(now))));
	}
}
