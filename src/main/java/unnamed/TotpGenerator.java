/*
 * Generates time-based one-time codes from a Base32 secret. The corrected clock gives the current
 * time, and TimeStep turns it into a 30-second counter. HotpGenerator then hashes that counter
 * with HMAC-SHA1 keyed by the decoded secret, producing six digits without a challenge and nine
 * digits with one. Decoding and MAC failures surface as OtpSourceException.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meltera.idpauthenticator_zt.otputils.Base32String;
import com.meltera.idpauthenticator_zt.otputils.OtpSourceException;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * TotpGenerator.java 动态密码生成器
 *产生一个动态密码
 */
public class TotpGenerator  {
	private TimeStep timeStep;
	/**
	 * This field is public and can be reassigned. Each generation reads it, so a replaced clock
	 * affects every later code.
	 */
	public TimeCorrection clock;



	/**
	 * 返回基于当前时间和给定密钥的动态密码
	 */


	public String generateCode(String secret) throws OtpSourceException {
		// 生成动态密码.计算基于开始时间1970年1月1日
		return generateCodeWithChallenge(secret, null);
	}
	
	public TimeStep getTimeStep() {
		return this.timeStep;
	}
	
	public TimeCorrection getTimeCorrection() {
		return this.clock;
	}

	/**
	 * 通过TOTP返回给定密钥和挑战（如果有的话）的代码
	 *
	 */
	private String generateCodeWithChallenge(String secret, byte[] challenge)
			throws OtpSourceException {
		// 生成动态密码 计算基于开始时间1970年1月1日
		if (TextUtils.isEmpty(secret)) {
			throw new OtpSourceException("No account name");
		}
		long now = clock.currentCorrectedTimeMillis();//获取校正后的当前时间
		// A corrected time of 1000000000000 ms is 1000000000 s, which is step 33333333 of 30
		// seconds.
		long otpState = timeStep.toStep(TimeUtils.millisToSeconds(now));//计算 otpState
		return computeCode(secret, otpState, challenge);
	}

	
	public TotpGenerator(Context context) {
		if (null == this.clock){
			this.clock = new TimeCorrection(context);
		}
		// Steps are 30 seconds long, counted from the Unix epoch with no offset.
		this.timeStep = new TimeStep(30L);	
	}

	/**
	 * 计算给定秘密和计数器的TOTP代码
	 */
	private String computeCode(String secret, long otpState, byte[] challenge)
			throws OtpSourceException {
		/* 密钥为空时抛出异常 */
		if (secret == null || secret.length() == 0) {
			throw new OtpSourceException("Null or empty secret");
		}
		try {
			// A new MAC and a new generator are built for every code.
			HotpGenerator.MacFunction authFunction = createMac(secret);//创建HMAC函数
			HotpGenerator hotp = new HotpGenerator(authFunction,
					(challenge == null) ? 6 : 9);
			return (challenge == null) ? hotp.generate(otpState) : hotp
					.generateWithChallenge(otpState, challenge);//产生动态密码 挑战加密
		} catch (GeneralSecurityException e) {
			throw new OtpSourceException("Crypto failure", e);
		}
	}

	private HotpGenerator.MacFunction createMac(String secret) throws GeneralSecurityException {
		try	{
			byte[] keyBytes = decodeSecret(secret);//解码 密钥
			final Mac mac = Mac.getInstance("HMACSHA1");
			mac.init(new SecretKeySpec(keyBytes, ""));//初始化
			return new HotpGenerator.MacFunction() {
				@Override
				public byte[] computeMac(byte[] data) {
					return mac.doFinal(data);
				}
			};
		}catch (Exception e){
			// Any failure, including a Base32 decoding error or an empty decoded key, is logged
			// and wrapped, so callers see a single checked exception type.
			Log.e("TAG",e.getMessage());
			throw new GeneralSecurityException(e);
		}

	}
	
	private static byte[] decodeSecret(String secret)
			throws Base32String.DecodingException {
		return Base32String.decode(secret);
	}
}
