/*
 * Static conversion helpers: packing and unpacking short, int and long values as bytes, converting
 * IPv4 strings to and from ints, parsing strings with a fallback default, splitting and joining
 * string lists, reading a Clob into a String, and computing the great-circle distance between
 * coordinates. Byte order differs from method to method, so callers must pair each encoder with
 * its matching decoder, such as long2Bytes with bytes2Long or intToIp with ipToInt.
 */
package com.calridex.XYNetCarPassenger.push;

import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.List;

/**
 * 常用数据转换等工具类
 * 
 *
 */
public class ConvertUtil {
	/**
	 * 地球半径(千米)
	 */
	private static final double EARTH_RADIUS = 6378.137;

	/**
	 * 将short转为长度为 4 的十六进制字符串
	 *
	 * @param length
	 * @return
	 */
	public static String short2HexStr(short length) {
		// The short widens to int, so a negative value gives eight hex digits: -1 yields
		// 0xffffffff, while 10 gives a, which is padded to 0x000a.
		String str_packLenghHex = Integer.toHexString(length);

		System.out.println(str_packLenghHex);

		while (str_packLenghHex.length() < 4) {
			str_packLenghHex = "0" + str_packLenghHex;
		}

		str_packLenghHex = "0x" + str_packLenghHex;
		return str_packLenghHex;
	}

	/** 
	 * 通过经纬度获取距离(单位：千米) 
	 * 
	 * @param lng1 
	 * @param lat1 
	 * @param lng2 
	 * @param lat2 
	 * @return 
	 */  
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {  
		// Haversine formula on a sphere of radius EARTH_RADIUS km; for each point the longitude
		// comes before the latitude.
		double radLat1 = rad(lat1);  
		double radLat2 = rad(lat2);  
		double a = radLat1 - radLat2;  
		double b = rad(lng1 - lng2);  
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +  
		Math.cos(radLat1) * Math.cos(radLat2)  
		* Math.pow(Math.sin(b / 2), 2)));  
		s = s * EARTH_RADIUS;  
		return s;  
	}

	/**
	 * Demo entry point: prints 0x000a and 1000 (a round trip through five bytes), then builds a
	 * parameter set, calls addSecret and posts it with HttpUtil, printing the reply on success and
	 * ignoring failure.
	 */
	public static void main(String[] args) {
		System.out.println(short2HexStr((short) 10));
		System.out.println(bytes2Long(long2Bytes(1000,5)));

		HttpRequestParams params = new HttpRequestParams();
		params.put("channelType", "HFCZ");//必填：渠道类型
		params.put("orderNo", "test20210720001");//必填：订单号
		params.put("userId", "1000000001");
		params.put("orderAmt", "1");//必填：单位为元
		params.put("callbackUrl", "https://api.example/cash/wxPayNotify");
		params.put("phoneNumber", "13800000000");
		params.put("rate", "0.02");
		params.put("payType", "ZC");
		params.put("remark","测试");
		params.addSecret();
		HttpUtil.post("http://recharge.example/recharge",params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println("话费充值:" + content);
			}

			@Override
			public void onFailure(Throwable error) {
			}
		});
	}
	/*******************
	 * 将byte数组还原为long型
	 * 与long2Bytes相对应
	 * 
	 * @param bytes
	 * @return
	 */
	public static long bytes2Long(byte[] bytes) {
		// Big-endian: each byte is masked to 0–255 and shifted in below the earlier ones, so
		// {0x03, 0xE8} gives 1000; past 8 bytes the first ones are shifted out.
		long temp = 0;
		long res = 0;
		for (int i = 0; i < bytes.length; i++) {
			res <<= 8;
			temp = bytes[i] & 0xff;
			res |= temp;
		}
		return res;
	}
	/*****************
	 * 将long值转换为byte数组
	 * bLength的取值范围是 1<=bLength<=8
	 * 实际应用时,可以根据不同的情况，来决定当前的long 类型的数值，是采用几个字节来保存
	 * 比如 ，我们只知道一个long数值的范围不会操作100以内。那我们在将其存储为字节的时候，就可以只用一个字节
	 * @param n
	 * @param bLength
	 * @return
	 */
	public static byte[] long2Bytes(long n,int bLength) {
		// Keeps the low bLength bytes of n, most significant first: (1000, 5) gives 00 00 00 03
		// E8, which bytes2Long turns back into 1000.
		byte[] bytes = new byte[bLength];
		for (int i = 0; i < bLength; i++) {
			bytes[i] = (byte) ((n) >>> (bLength * 8 - (i + 1) * 8));
		}
		return bytes;
	}
	// 长整型转换为8位byte数组
	public static byte[] long2Bytes(long n) {
		// Same big-endian layout as long2Bytes(n, 8): the shifts run 56, 48, … 0 and each byte is
		// masked.
		byte[] b = new byte[8];
		b[0] = (byte) ((n >> 64 - (0 + 1) * 8) & 0xffL);
		b[1] = (byte) ((n >> 64 - (1 + 1) * 8) & 0xffL);
		b[2] = (byte) ((n >> 64 - (2 + 1) * 8) & 0xffL);
		b[3] = (byte) ((n >> 64 - (3 + 1) * 8) & 0xffL);
		b[4] = (byte) ((n >> 64 - (4 + 1) * 8) & 0xffL);
		b[5] = (byte) ((n >> 64 - (5 + 1) * 8) & 0xffL);
		b[6] = (byte) ((n >> 64 - (6 + 1) * 8) & 0xffL);
		b[7] = (byte) ((n >> 64 - (7 + 1) * 8) & 0xffL);
		return b;
	}

	public static byte[] shortToByte(short number) {
		// Little-endian, low byte first: 0x1234 gives {0x34, 0x12}.
		int temp = number;
		byte[] b = new byte[2];
		for (int i = 0; i < b.length; i++) {
			b[i] = new Integer(temp & 0xff).byteValue();
			temp = temp >> 8; // 向右移8位
		}
		return b;
	}

	/**
	 * 通过byte数组(大端序)取到int
	 *
	 * @param bytes
	 * @return
	 */
	public static int bytes2ToInt(byte[] bytes) {
		// Reads the first four bytes big-endian, each masked so that the sign bits of one byte
		// don't spill into the others; the array needs at least four elements.
		int num = bytes[3] & 0xff;
		num |= ((bytes[2] << 8) & 0xff00);
		num |= ((bytes[1] << 16) & 0xff0000);
		num |= ((bytes[0] << 24) & 0xff000000);
		return num;
	}

	/**
	 * 字符串转化成为整数
	 *
	 * @param defValue
	 * @return
	 */
	public static int str2Int(String str, int defValue) {
		// Any parse failure, null included, prints the stack trace and returns defValue; str2Long
		// and str2Double below follow the same pattern.
		try {
			defValue = Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return defValue;
	}

	/**
	 * 字符串转化成为long类型
	 *
	 * @param defValue
	 * @return
	 */
	public static long str2Long(String str, long defValue) {
		try {
			defValue = Long.parseLong(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}

	/**
	 * 字符串转化成为Double类型 距离公里数通用
	 *
	 * @param defValue
	 * @return
	 */
	public static double str2Double(String str, double defValue) {
		try {
			defValue = Double.parseDouble(str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return defValue;
	}

	/**
	 * 将字符串转成集合
	 *
	 * @param str
	 *            0,1,2
	 * @return
	 */
	public static List<String> stringToList(String str, String fg) {
		List<String> list = new ArrayList<String>();
		// fg is a regular expression, so a literal dot must be passed as \\.; split drops trailing
		// empty pieces.
		String[] strings = str.split(fg);
		for (String str01 : strings) {
			list.add(str01);
		}

		return list;
	}

	/**
	 * 将集合转成字符串
	 *
	 * @param list
	 * @param fg 分隔符
	 * @return
	 */
	public static String listToString(List<String> list,String fg) {
		// A null list gives null and an empty list an empty string; the separator goes only
		// between items.
		if (list == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (String str : list) {
			if (first) {
				first = false;
			} else {
				builder.append(fg);
			}
			builder.append(str);
		}
		return builder.toString();

	}

	/**
	 * IP地址 转为 int
	 *
	 * @param ip
	 * @return
	 */
	public static int ipToInt(String ip) {
		String[] addrArray = ip.split("\\.");
		int num = 0;
		// Anything other than four dot-separated parts returns 0; a non-numeric part throws
		// NumberFormatException.
		if (addrArray.length != 4)
			return 0;
		byte[] addr = new byte[addrArray.length];
		int i = 0;
		while (i < addr.length) {
			addr[i] = (byte) Integer.parseInt(addrArray[i]);
			i++;
		}

		num = byte2Int(addr);
		return num;
	}

	/**
	 * 通过 int 转为ip表示
	 *
	 * @param ipInt
	 * @return
	 */
	public static String intToIp(Integer ipInt) {
		byte[] bs = int2byte(ipInt);
		StringBuilder sb = new StringBuilder();
		for (byte b : bs) {
			sb.append(b & 0xFF);
			sb.append(".");
		}
		// Drops the dot appended after the last octet.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();

	}

	/**
	 * 4位byte(低位在前) 转为 int
	 *
	 * @param bytes
	 * @return
	 */
	private static int byte2Int(byte[] bytes) {
		int num = bytes[0] & 0xFF;
		num |= ((bytes[1] << 8) & 0xFF00);
		num |= ((bytes[2] << 16) & 0xFF0000);
		num |= ((bytes[3] << 24) & 0xFF000000);

		return num;
	}

	/**
	 * oracle库的clob字段 转化为 字符串
	 *
	 * @param clob
	 * @return
	 */
	public static String clobToString(Clob clob) {

		try {

			// Each line gets a trailing newline, so a non-empty result always ends with one; any
			// exception yields null.
			Reader is = clob.getCharacterStream();// 得到流

			BufferedReader br = new BufferedReader(is);

			String s = br.readLine();

			StringBuffer sb = new StringBuffer();

			while (s != null) {// 执行循环将字符串全部取出付值给StringBuffer由StringBuffer转成STRING

				sb.append(s);
				sb.append("\n");

				s = br.readLine();

			}

			String result = sb.toString();
			is.close();
			return result;

		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}

	/**
	 * byte 转为 int
	 *
	 * @param buff
	 * @return
	 */
	public static int byteToInt(byte buff) {
		// Masking returns the byte as 0–255, so (byte) 0xFF gives 255 rather than -1.
		return buff & 0xFF;
	}

	private static byte[] int2byte(int res) {
		byte[] targets = new byte[4];

		targets[0] = (byte) (res & 0xff);// 最低位
		targets[1] = (byte) ((res >> 8) & 0xff);// 次低位
		targets[2] = (byte) ((res >> 16) & 0xff);// 次高位
		// The unsigned shift leaves only the top byte, so no mask is needed here.
		targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。
		return targets;
	}

	/**
	 * int 转为 byte
	 *
	 * @param i
	 * @return
	 */
	public static byte intToByte(int i) {
		return (byte) (0xFF & i);
	}

	/**
	 * Big-endian, most significant byte first; the keep-alive factory builds its 4-byte heartbeats
	 * with it.
	 */
	public static byte[] intToBytes(int value) {
		byte[] src = new byte[4];
		src[0] = (byte) ((value >> 24) & 0xFF);
		src[1] = (byte) ((value >> 16) & 0xFF);
		src[2] = (byte) ((value >> 8) & 0xFF);
		src[3] = (byte) (value & 0xFF);
		return src;
	}
	
	 private static double rad(double d) {  
	        return d * Math.PI / 180.0;  
	    }
}
