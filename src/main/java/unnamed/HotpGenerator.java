/*
 * Produces HOTP codes. A counter, optionally followed by challenge bytes, is hashed with a
 * caller-supplied MAC and dynamically truncated to a 31-bit integer. That integer is reduced
 * modulo ten to the power of the digit count and left-padded with zeros. The MAC function and the
 * digit count are fixed at construction.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 基于HOTP生成一次性密码 
 */
public class HotpGenerator {
	/**
	 * Index i holds ten to the power i, so digits selects the modulus. Nine is the largest power
	 * here that fits in an int.
	 */
	private static final int[] powersOfTen = new int[] { 1, 10, 100, 1000,
			10000, 100000, 1000000, 10000000, 100000000, 1000000000 };
	interface MacFunction {
		byte[] computeMac(byte[] data);
	}
	private final MacFunction mac;
	private final int digits;	
	public HotpGenerator(MacFunction macFunction, int digit) {
		if(digit < 0 || digit > 9) {
			throw new IllegalArgumentException(
					"PassCodeLength must be between 1 and 9 digits.");
		}
		this.mac = macFunction;
		this.digits = digit;
	}
	
	/**
	 * 在数字左侧补0到固定位数
	 * @param number 截断后的数值
	 * @return 固定位数的动态密码
	 */
	private String padDigits(int number) {
		// 把当前数字转成固定位数字符串返回.
		String result = Integer.toString(number);
		// With 6 digits, 4213 becomes 004213; values that already have enough digits are returned
		// unchanged.
		for (int i = result.length(); i < digits; i++) {
			result = "0" + result;//前面补数字0
		}
		return result;
	}
	
	public String generate(long number) {
		// 把输入数字转成字节流, 占8个元素, 高位在前, 低位在后.
		byte[] value = ByteBuffer.allocate(8).putLong(number).array();
		return generateFromMessage(value);
	}
	
	/**
	 * 产生带挑战的动态密码
	 */
	public String generateWithChallenge(long number, byte[] challenge) {
		if (challenge == null) {
			return generate(number);
		}
		// The message is the 8-byte big-endian counter followed by the challenge bytes.
		byte[] value = ByteBuffer.allocate(8 + challenge.length).putLong(number)
				.put(challenge, 0, challenge.length).array();
		return generateFromMessage(value);
	}
	
	/**
	 * 产生动态密码
	 */
	public String generateFromMessage(byte[] message) {
		byte[] hash = mac.computeMac(message);
		// 取最后一个字节的低4位作为偏移量
		int offset = hash[hash.length - 1] & 0xF;
		// 从偏移量开始取4个字节并去掉符号位
		int truncatedHash = truncate(hash, offset) & 0x7FFFFFFF;
		// 根据密码长度对十的幂取模
		truncatedHash %= powersOfTen[digits];
		// For example, a truncated value of 1234567890 with 6 digits gives 1234567890 % 1000000 =
		// 567890.
		return padDigits(truncatedHash);

	}
	
	/**
	 * Reads four bytes big-endian starting at offset. An IOException needs fewer than four
	 * remaining bytes, which cannot happen for a MAC of at least 19 bytes because offset is at
	 * most 15.
	 */
	private int truncate(byte[] bytes, int offset) {
		DataInput data = new DataInputStream(new ByteArrayInputStream(bytes,
				offset, bytes.length - offset));
		try {
			// 把4个字节封装成一个整型
			return data.readInt();
		} catch (IOException e) {
			// 处理异常. 此处不应该执行到.
			throw new IllegalStateException(e);
		}
	}
	

}
