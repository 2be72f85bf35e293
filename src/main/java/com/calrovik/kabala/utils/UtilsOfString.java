/*
 * Static helpers for strings, string arrays, int and byte arrays, lenient number parsing and
 * slash-separated paths. Many array helpers return null rather than an empty array when nothing is
 * left, so callers must check for null. Most return a new array and leave their input alone, but a
 * few hand back the input itself on shortcut paths, and sortByIndex reorders its index argument in
 * place. getParentPath, getName and getChildPathLevel all normalise through parsePath first. The
 * number parsers return a caller-supplied default instead of throwing.
 */
package com.calrovik.kabala.utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static members; the one comparator instance is created once and shared by every
 * caller of compareName.
 */
public class UtilsOfString {

	// 定义非法的字符串，这些字符在文件名中是不可用的
	private final static String LimitNameString = "\\/:*?\"<>|";

	/**
	 * Alphabet used by getRandomString; its length, 26, bounds the random index.
	 */
	private static char[] takeArr = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
			'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u',
			'v', 'w', 'x', 'y', 'z' };

	private static WindowsExplorerStringComparator NameComparator = new WindowsExplorerStringComparator();

	/**
	 * Demo run of stringsUnion; it prints A, B and c once each, in HashSet order rather than input
	 * order.
	 */
	public static void main(String[] args) {
		String[] s1 = { "A", "B", "A", "B" }, s2 = { "A", "B", "A", "B", "c" };
		String[] k = UtilsOfString.stringsUnion(s1, s2);
		if (k != null && k.length > 0) {
			for (int i = 0; i < k.length; i++)
				System.out.println(k[i]);
		}
	}

	/**
	 * 校验字符串是否包含文件名非法字符
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isNameString(String s) {
		// Returns false as soon as any of the nine characters in LimitNameString occurs in s; a
		// null s throws NullPointerException.
		for (int i = 0; i < LimitNameString.length(); i++) {
			if (s.indexOf(LimitNameString.charAt(i)) >= 0)
				return false;
		}
		return true;
	}

	/**
	 * 从字符串数组中随机选取一个字符串
	 * 
	 * @param values
	 * @return
	 */
	public static String randomPickString(String[] values) {
		if (values == null || values.length == 0) {
			return "";
		} else if (values.length == 1) {
			return values[0];
		} else {
			// Math.random() is in [0,1), so the floored product is always a valid index from 0 to
			// length-1.
			return values[(int) (Math.random() * values.length)];
		}
	}

	public static String[] getFirstCol(String[][] ss) {
		String[] r = null;
		if (ss == null)
			return null;
		// A null or empty row makes ss[i][0] throw; the error is logged and r is returned with the
		// rows already filled, later entries left null.
		try {
			r = new String[ss.length];
			for (int i = 0; i < ss.length; i++) {
				r[i] = ss[i][0];
			}
		} catch (Exception e) {
			UtilsOfDebug.error(e);
		}
		return r;
	}

	/**
	 * Byte数组操作
	 * 
	 * @param bs
	 * @return byte[]
	 */
	public static byte[] bytesAdd(byte[]... bs) {
		// Null pieces are skipped, so bytesAdd(a, null, b) gives a followed by b; a null varargs
		// array itself throws inside the try and yields null.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (byte[] b : bs) {
				if (b != null) {
					bos.write(b);
				}
			}
			return bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] bytesSub(byte[] x, int offset, int length) {
		byte[] r = new byte[length];
		// Throws IndexOutOfBoundsException when offset + length runs past x, and
		// NegativeArraySizeException for a negative length.
		System.arraycopy(x, offset, r, 0, length);
		return r;
	}

	/**
	 * 转换List 到 String[], 如果为空, 返回NULL
	 * 
	 * @param strs
	 * @return
	 */
	public static String[] list2strings(List strs) {
		String[] slist = null;
		if (strs == null)
			return null;
		if (strs.size() == 0)
			return null;
		// Elements must be Strings; toArray into a String[] throws ArrayStoreException for any
		// other type.
		slist = new String[strs.size()];
		strs.toArray(slist);

		return slist;
	}

	public static List<String> strings2list(String[] strs) {
		if (strs == null)
			return null;
		// Wrapped in an ArrayList so the returned list can grow, unlike the fixed-size
		// Arrays.asList view.
		return new ArrayList<String>(Arrays.asList(strs));
	}

	/**
	 * 从一个逗号分隔的字符串中取得所有内容
	 * 
	 * @param string
	 * @return
	 */
	public static String[] string2strings(String string) {
		return string2strings(string, ",", false);
	}

	public static String[] string2strings(String string, String segs, boolean ignoreEmpty) {
		if (string == null || string.length() == 0)
			return null;
		// segs is a regular expression for String.split, and split drops trailing empty pieces.
		String[] ary = string.split(segs);
		// With ignoreEmpty true the raw split result is returned untrimmed, empties and duplicates
		// included.
		if (ignoreEmpty)
			return ary;
		for (int i = 0; i < ary.length; i++) {
			if (ary[i] == null || ary[i].trim().length() == 0)
				ary[i] = "";
			ary[i] = ary[i].trim();
		}
		// Drops the blanked entries and repeats, keeping first occurrences: " a, ,b,a" becomes
		// ["a","b"]; a string holding only separators and blanks gives null.
		return stringsClear(ary, true);
	}

	/**
	 * 从一个字符串数组中得到一个使用逗号分隔的内容
	 * 
	 * @param strs
	 * @return
	 */
	public static String strings2string(String[] strs) {
		return strings2string(strs, ",");
	}

	public static String strings2string(String[] strs, String segs) {
		if (strs == null || strs.length == 0)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] == null || strs[i].length() == 0)
				continue;
			// Null and empty entries are skipped, so ["a",null,"b"] joins to "a,b" with no doubled
			// separator.
			if (sb.length() > 0)
				sb.append(segs);
			sb.append(strs[i]);
		}
		return sb.toString();
	}

	/**
	 * 将字符串数组连接成一个字符串
	 * 
	 * @param strs
	 *            字符串数组
	 * @param segs
	 *            分隔符
	 * @param ignoreEmpty
	 *            为true时保留空字符串
	 * @return
	 */
	public static String strings2string(String[] strs, String segs, boolean ignoreEmpty) {
		String s = "";
		if (strs == null || strs.length == 0)
			return s;
		// The separator goes before each kept string but the first kept one.
		boolean first = true;
		for (int i = 0; i < strs.length; i++) {
			// Null entries are always dropped; empty ones survive only when ignoreEmpty is true,
			// so ["a","","b"] with "," gives "a,,b" when true and "a,b" when false.
			if (strs[i] != null && (ignoreEmpty || strs[i].length() != 0)) {
				if (first)
					s += strs[i];
				else
					s += segs + strs[i];
				first = false;
			}
		}
		return s;
	}

	/**
	 * 向字符串数组中添加一个字符串
	 * 
	 * @param strs
	 * @param s
	 * @return
	 */
	public static String[] stringsAppend(String[] strs, String s) {
		if (strs == null)
			return new String[] { s };
		String[] list = new String[strs.length + 1];
		System.arraycopy(strs, 0, list, 0, strs.length);
		list[list.length - 1] = s;
		return list;
	}

	/**
	 * 合并2个字符串数组
	 * 
	 * @param m
	 * @param s
	 * @return
	 */
	public static String[] stringsAdd(String[] m, String[] s) {
		// When exactly one side is null the other is cloned, so the result is never the caller's
		// array.
		if (m == null && s == null)
			return null;
		if (m == null)
			return s.clone();
		if (s == null)
			return m.clone();
		String[] strs = new String[m.length + s.length];
		System.arraycopy(m, 0, strs, 0, m.length);
		System.arraycopy(s, 0, strs, m.length, s.length);
		return strs;
	}

	public static String[][] stringsAdd(String[][] s1, String[][] s2) {
		// If either side is null or empty the other array is returned as is, not copied.
		if (s1 == null || s1.length == 0)
			return s2;
		if (s2 == null || s2.length == 0)
			return s1;

		int r1Line = s1.length;
		int r2Line = s2.length;

		int rst_line = r1Line + r2Line;
		// The result is as wide as the wider first row; shorter rows leave trailing nulls and
		// longer rows are cut, so rows of width 2 and 3 give width 3 with the third cell of each
		// s1 row null.
		int rst_col = s1[0].length > s2[0].length ? s1[0].length : s2[0].length;

		String[][] rst = new String[rst_line][rst_col];
		for (int i = 0; i < r1Line; i++) {
			for (int j = 0; j < s1[i].length && j < rst_col; j++) {
				rst[i][j] = s1[i][j];
			}
		}
		for (int i = 0; i < r2Line; i++) {
			for (int j = 0; j < s2[i].length && j < rst_col; j++) {
				rst[i + r1Line][j] = s2[i][j];
			}
		}
		return rst;
	}

	/**
	 * 从第一个字符串数组中删去所有第二个字符串数组中出现的元素
	 * 
	 * @param p
	 * @param u
	 * @return 所有在P中但不在u中出现的字符串
	 */
	public static String[] stringsMinus(String[] p, String[] u) {
		if (p == null)
			return null;
		if (u == null)
			return p.clone();
		List list = new ArrayList();

		// Keeps p's order and its duplicates; an empty result comes back as null through
		// list2strings.
		for (int i = 0; i < p.length; i++) {
			boolean f = false;
			for (int j = 0; j < u.length; j++) {
				if (u[j].equals(p[i])) {
					f = true;
					break;
				}
			}
			if (!f)
				list.add(p[i]);
		}
		return list2strings(list);
	}

	/**
	 * 得到两个数组中均存在的元素
	 * 
	 * @param p
	 * @param u
	 * @return
	 */
	public static String[] stringsIntersect(String[] p, String[] u) {
		if (p == null)
			return null;
		if (u == null)
			return null;
		List list = new ArrayList();

		// Same scan as stringsMinus but keeps matches, so a value repeated in p is repeated in the
		// result.
		for (int i = 0; i < p.length; i++) {
			boolean f = false;
			for (int j = 0; j < u.length; j++) {
				if (u[j].equals(p[i])) {
					f = true;
					break;
				}
			}
			if (f)
				list.add(p[i]);
		}
		return list2strings(list);
	}

	/**
	 * 从两个数组中合并一个新数据并消除掉重复项目
	 * 
	 * @param s1
	 * @param s2
	 * @return 所有在s1或s2中出现过的，且唯一的字符串
	 */
	public static String[] stringsUnion(String[] s1, String[] s2) {

		if (s1 == null && s2 == null)
			return null;
		// An empty s1 with null s2 yields null, while an empty s1 with non-null s2 yields s2 with
		// repeats removed.
		if (s1 == null || s1.length == 0)
			return s2 == null ? null : new HashSet<String>(Arrays.asList(s2)).toArray(new String[0]);
		if (s2 == null)
			return new HashSet<String>(Arrays.asList(s1)).toArray(new String[0]);
		Set<String> hashSet = new HashSet<String>();

		if (s1 != null && s1.length > 0) hashSet.addAll(Arrays.asList(s1));
		if (s2 != null && s2.length > 0) hashSet.addAll(Arrays.asList(s2));

		// HashSet order is unspecified, so callers must not rely on the order of the union.
		return hashSet.toArray(new String[0]);
	}

	/**
	 * Clear empty value
	 * 
	 * @param strs
	 * @return
	 */
	public static String[] stringsClear(String[] strs) {
		return stringsClear(strs, false);
	}

	/**
	 * 获取不重复的数组
	 * 
	 * @param strs
	 * @param ignoreDuplicated
	 * @return
	 */
	public static String[] stringsClear(String[] strs, boolean ignoreDuplicated) {
		// Single-argument callers only drop null and empty entries; duplicates are kept.
		if (strs == null || strs.length == 0)
			return null;
		boolean have_empty = false;
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] == null || strs[i].length() == 0) {
				have_empty = true;
				break;
			}
		}

		// Fast path: with no blanks, and no duplicates or none asked about, a clone is returned
		// without building a list.
		if (!have_empty) {
			if (!ignoreDuplicated)
				return strs.clone();

			boolean have_duplicated = false;
			if (strs.length > 1) {
				// The labelled break leaves both loops at the first repeated pair, since one
				// repeat is enough to need the slow path.
				LOOP: for (int i = 0; i < strs.length; i++) {
					for (int j = i + 1; j < strs.length; j++) {
						if (strs[i].equals(strs[j])) {
							have_duplicated = true;
							break LOOP;
						}
					}
				}
			}
			if (!have_duplicated)
				return strs.clone();
		}

		List list = new ArrayList();
		LOOP: for (int i = 0; i < strs.length; i++) {
			if (strs[i] == null || strs[i].length() == 0)
				continue;

			// Linear search of the kept values keeps the first occurrence and its position, so
			// ["b","a","b"] becomes ["b","a"].
			if (ignoreDuplicated) {
				boolean found = false;
				for (int j = 0; j < list.size(); j++) {
					if (strs[i].equals(list.get(j))) {
						found = true;
						break;
					}
				}
				if (found)
					continue LOOP;
			}

			list.add(strs[i]);
		}
		// All entries blank means null, not an empty array.
		if (list.size() == 0)
			return null;

		String[] total_array = new String[list.size()];
		list.toArray(total_array);
		return total_array;
	}

	/**
	 * 删掉第一个字符串数组含有第二项内容的所有项目
	 * 
	 * @param strs
	 * @param find
	 * @return 所有第一个数组和中不包含“find”的字符串
	 */
	public static String[] stringsRemove(String[] strs, String find) {
		if (strs == null)
			return null;
		if (find == null || find.length() == 0)
			return strs;
		List list = new ArrayList();
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] == null || strs[i].length() == 0)
				continue;
			if (strs[i].equals(find))
				continue;
			list.add(strs[i]);
		}
		if (list.size() == 0)
			return null;
		strs = new String[list.size()];
		list.toArray(strs);
		return strs;
	}

	/**
	 * 取得指定字符串排列中的一部分
	 * 
	 * @param strs
	 * @param start
	 * @param end
	 * @return
	 */
	public static String[] stringsSub(String[] strs, int start, int end) {
		if (strs == null)
			return null;
		// end is inclusive and both bounds are clamped: for five items, (-2,10) becomes (0,4) and
		// returns a clone, while (1,3) returns three items.
		if (start < 0)
			start = 0;
		if (end > strs.length - 1)
			end = strs.length - 1;
		if (end < start)
			return null;
		if (start == 0 && end == strs.length - 1)
			return strs.clone();

		String[] r = new String[end - start + 1];

		for (int i = start; i <= end; i++)
			r[i - start] = strs[i];

		return r;
	}

	/**
	 * 判断一个字符串是否存在于一个数组当中
	 * 
	 * @param strs
	 * @param s
	 * @return
	 */
	public static boolean stringsExist(String[] strs, String s) {
		if (strs == null)
			return false;
		// A null or empty s is never reported as present, even if the array holds "".
		if (s == null || s.length() == 0)
			return false;

		for (int i = 0; i < strs.length; i++) {
			if (s.equals(strs[i]))
				return true;
		}

		return false;
	}

	public static boolean listsExist(List<String> list, String s) {
		if (list == null || list.size() == 0)
			return false;
		if (s == null || s.length() == 0)
			return false;

		for (String v : list) {
			if (s.equals(v))
				return true;
		}

		return false;
	}

	public static String stringsJoin(String[] strs, String segs) {
		String s = "";
		if (strs == null)
			return "";
		// A single-element array is returned as that element, so a null element yields null here,
		// unlike the loop below.
		if (strs.length == 1)
			return strs[0];
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] == null || strs[i].length() == 0)
				continue;
			if (s.length() == 0)
				s = strs[i];
			else
				s += segs + strs[i];
		}
		return s;
	}

	/**
	 * 获取指定长度的随机字符串
	 * 
	 * @param length
	 *            随机长度
	 * @return string 随机字符串
	 */
	public static String getRandomString(int length) {
		// A negative length throws NegativeArraySizeException; zero gives "".
		char[] value = new char[length];
		int every_max = takeArr.length;

		for (int i = 0; i < length; i++) {
			int c = (int) (Math.random() * every_max);
			value[i] = takeArr[c];
		}
		return new String(value);
	}

	/**
	 * 获取一个独立的随机ID(由a-z组成)用来标识每一条记录
	 * 
	 * @return string 固定16位长度的随机字符串
	 */
	public static String getRandomId() {
		// Sixteen letters from 26 give 26^16 possible ids; uniqueness is only probable, not
		// checked.
		return getRandomString(16);
	}

	public static int toInt(String s) {
		return toInt(s, 0);
	}

	public static int toInt(String s, int def) {
		if (s == null || s.length() == 0)
			return def;
		int r = def;

		try {
			r = Integer.parseInt(s.trim());
		} catch (Exception e) {
			double rt = toDouble(s, def);
			r = (int) rt;
		}
		return r;
	}

	public static long toLong(String s) {
		return toLong(s, 0);
	}

	public static long toLong(String s, long def) {
		if (s == null || s.length() == 0)
			return def;
		long r = def;

		try {
			r = Long.parseLong(s.trim());
		} catch (Exception e) {
			// Same fallback as toInt, truncating through double; digits beyond double precision
			// can be lost.
			double rt = toDouble(s, def);
			r = (long) rt;
		}
		return r;
	}

	public static double toDouble(String s) {
		return toDouble(s, 0);
	}

	public static double toDouble(String s, long def) {
		if (s == null || s.length() == 0)
			return def;
		double r = def;
		try {
			// Input is trimmed first, so " 2.5 " parses; any failure leaves r at def, widened from
			// long.
			r = Double.parseDouble(s.trim());
		} catch (Exception e) {

		}
		return r;
	}

	public static boolean toBoolean(String s) {
		return toBoolean(s, false);
	}

	public static boolean toBoolean(String s, boolean def) {
		if (s == null || s.length() == 0)
			return def;
		boolean r = def;
		try {
			// Boolean.parseBoolean does not throw: "TRUE" in any case gives true and every other
			// non-empty text gives false.
			r = Boolean.parseBoolean(s.trim());
		} catch (Exception e) {

		}
		return r;
	}

	public static String getParentPath(String fullpath) {
		if (fullpath == null || fullpath.length() == 0)
			return fullpath;

		String _f = null;
		// Backslashes, doubled slashes or a trailing slash route through parsePath, so "C:\a\b\"
		// becomes "C:/a/b" and its parent "C:/a".
		if (fullpath.indexOf("\\") >= 0 || fullpath.indexOf("//") >= 0 || fullpath.endsWith("/")
				|| fullpath.endsWith("\\")) {
			_f = parsePath(fullpath);
			// 去掉最后的/
			if (_f.endsWith("/"))
				_f = _f.substring(0, _f.length() - 1);
		}
		if (_f == null) {
			if (fullpath.equals("/"))
				return "";
			// path without any protocol
			int l = fullpath.lastIndexOf("/");
			if (l < 0) {
				// Relative path without concatenation mark "/"
				return "";
			} else if (l == 0) {
				return "/";
			} else {
				return fullpath.substring(0, l);
			}
		} else {
			if (_f.equals("/"))
				return "";

			int l = _f.lastIndexOf("/");
			if (l < 0) {
				// Relative path without concatenation mark "/"
				return "";
			} else if (l == 0) {
				return "/";
			} else {
				return _f.substring(0, l);
			}
		}
	}

	public static String getName(String fullpath) {
		if (fullpath == null || fullpath.length() == 0)
			return "";
		if (fullpath.equals("/"))
			return "";
		String _f = null;

		// Normalised like getParentPath, so "a/b/" gives "b"; a name with no slash is returned
		// whole.
		if (fullpath.indexOf("\\") >= 0 || fullpath.indexOf("//") >= 0 || fullpath.endsWith("/")
				|| fullpath.endsWith("\\")) {
			_f = parsePath(fullpath);
			// 去掉最后的/
			if (_f.endsWith("/"))
				_f = _f.substring(0, _f.length() - 1);
		}
		if (_f == null) {
			// path without any protocol
			int l = fullpath.lastIndexOf("/");
			if (l < 0) {
				// Relative path without concatenation mark "/"
				return fullpath;
			} else {
				return fullpath.substring(l + 1);
			}
		} else {
			int l = _f.lastIndexOf("/");
			if (l < 0) {
				// Relative path without concatenation mark "/"
				return _f;
			} else {
				return _f.substring(l + 1);
			}
		}
	}

	public static String getFileExt(String path) {
		if (path == null || path.length() == 0)
			return "";
		// A trailing dot gives "", as does a path with no dot at all.
		int l = path.lastIndexOf(".");
		if (l < 0)
			return "";
		else if (l >= path.length() - 1)
			return "";
		else
			return path.substring(l + 1);
	}

	public static String getPureName(String path) {
		String name = getName(path);
		if (name == null || name.length() == 0)
			return "";

		// Cuts at the last dot, so "x.tar.gz" gives "x.tar" and ".cfg" gives "".
		int l = name.lastIndexOf(".");
		if (l < 0)
			return name;
		else
			return name.substring(0, l);
	}

	/**
	 * 装载一个目录并确保最后没有斜杠
	 * 
	 * @param file
	 * 
	 * @return
	 */
	public static String parsePath(String file) {
		if (file == null || file.length() == 0)
			return "";
		String _f = file;
		if (_f.indexOf("\\") >= 0) {
			// for dos
			// 去掉最后的/
			_f = _f.replaceAll("\\\\", "/");
			while (_f.indexOf("//") >= 0)
				_f = _f.replaceAll("//", "/");
			// A lone "/" is kept so the root path is never reduced to "".
			if (_f.endsWith("/")) {
				if (!_f.equals("/"))
					_f = _f.substring(0, _f.length() - 1);
			}
		} else if (_f.indexOf("//") >= 0) {
			_f = _f.replaceAll("//", "/");
			while (_f.indexOf("//") >= 0)
				_f = _f.replaceAll("//", "/");
			if (_f.endsWith("/")) {
				if (!_f.equals("/"))
					_f = _f.substring(0, _f.length() - 1);
			}
		} else {
			if (_f.endsWith("/")) {
				if (!_f.equals("/"))
					_f = _f.substring(0, _f.length() - 1);
			}
		}
		return _f;
	}

	/**
	 * 判断一个文件是否是另一个文件夹的子文件或子文件夹
	 * 
	 * @param root_path
	 * @param file_path
	 * @return -1 不是, 0 根节点, 1>=子节点
	 */
	public static int getChildPathLevel(String root_path, String file_path) {
		if (root_path == null || root_path.length() == 0)
			return -1;
		if (file_path == null || file_path.length() == 0)
			return -1;

		// Both paths are normalised and lower-cased, so the comparison ignores case and trailing
		// slashes.
		root_path = parsePath(root_path).toLowerCase();
		file_path = parsePath(file_path).toLowerCase();

		// A child follows the root and a "/", so root "/a/b" does not hold "/a/bc".
		if (!(file_path + "/").startsWith(root_path.endsWith("/") ? root_path : root_path + "/"))
			return -1;

		// 相同
		if (file_path.equalsIgnoreCase(root_path))
			return 0;

		// 子目录

		return file_path.substring(root_path.length() + 1).split("/").length;
	}

	/**
	 * 对包含名称的字符串进行排序
	 * 
	 * @param strs
	 * @return
	 */
	public static String[] sortName(String[] strs) {
		if (strs == null)
			return null;
		// A one-element array comes back as the input itself; larger arrays are cloned before
		// sorting.
		if (strs.length == 1)
			return strs;
		strs = strs.clone();

		Arrays.sort(strs, new WindowsExplorerStringComparator());
		return strs;
	}

	public static int compareName(String s1, String s2) {
		// Clamps the comparator's result to -1, 0 or 1.
		int r = NameComparator.compare(s1, s2);
		if (r < 0)
			return -1;
		if (r > 0)
			return 1;
		return 0;
	}

	/**
	 * 用来比较对比两个完整路径之间先后顺序
	 * 
	 * @param path1
	 * @param path2
	 * @return
	 */
	public static int comparePath(String path1, String path2) {
		// Null and empty paths both compare as "", so they are equal to each other.
		if (path1 == null || path1.length() == 0)
			path1 = "";
		if (path2 == null || path2.length() == 0)
			path2 = "";
		if (path1.equals(path2))
			return 0;

		String[] folder1 = path1.split("/");
		String[] folder2 = path2.split("/");

		int min_length = folder1.length > folder2.length ? folder2.length : folder1.length;

		for (int i = 0; i < min_length; i++) {
			// Segments compare case-sensitively by String.compareTo, so the returned value can be
			// any sign-carrying int, not just -1 or 1.
			int c = folder1[i].compareTo(folder2[i]);
			if (c != 0)
				return c;
		}

		// With equal shared segments the shorter path sorts first: "a/b" comes before "a/b/c".
		return folder1.length < folder2.length ? -1 : 1;

	}

	public static String[] sortByIndex(String[] fullpath, int[] index) {
		if (fullpath == null || index == null)
			return fullpath;

		if (fullpath.length != index.length)
			return fullpath;

		// Only fullpath is cloned; index is swapped in place, so the caller's index array ends up
		// sorted ascending.
		fullpath = fullpath.clone();

		for (int i = 0; i < fullpath.length; i++) {
			// Exchange sort over pairs: whenever a later key is smaller, both the key and its
			// string trade places, keeping each string paired with its key.
			for (int j = i; j < fullpath.length; j++) {
				if (index[j] < index[i]) {
					// swap
					int temp = index[j];
					index[j] = index[i];
					index[i] = temp;

					String tempstr = fullpath[j];
					fullpath[j] = fullpath[i];
					fullpath[i] = tempstr;
				}
			}
		}

		return fullpath;
	}

	public static String[] sortByIndex(String[] fullpath, long[] index) {
		if (fullpath == null || index == null)
			return fullpath;

		if (fullpath.length != index.length)
			return fullpath;

		// Same pairing exchange as the int version, with long keys; index is reordered in place.
		fullpath = fullpath.clone();

		for (int i = 0; i < fullpath.length; i++) {
			for (int j = i; j < fullpath.length; j++) {
				if (index[j] < index[i]) {
					// swap
					long temp = index[j];
					index[j] = index[i];
					index[i] = temp;

					String tempstr = fullpath[j];
					fullpath[j] = fullpath[i];
					fullpath[i] = tempstr;
				}
			}
		}

		return fullpath;
	}

	public static boolean isInt(String s) {
		try {
			// No trimming: " 1" and null both give false.
			Integer.parseInt(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isLong(String s) {
		try {
			Long.parseLong(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static int[] sortInt(int[] value) {
		if (value == null || value.length < 2)
			return value;

		// Cloned so the caller's array keeps its order; the nested loop sorts ascending in O(n²).
		value = value.clone();

		for (int i = 0; i < value.length; i++) {
			for (int j = i; j < value.length; j++) {
				if (value[i] > value[j]) {
					int temp = value[i];
					value[i] = value[j];
					value[j] = temp;
				}
			}
		}

		return value;
	}

	public static String[] sortInt(String[] value) {
		if (value == null || value.length < 2)
			return value;

		int[] int_value = new int[value.length];
		for (int i = 0; i < int_value.length; i++) {
			// Non-numeric text becomes 0 through toInt, and output is re-rendered, so "007"
			// returns as "7" and "x" as "0".
			int_value[i] = toInt(value[i]);
		}

		int_value = sortInt(int_value);
		String[] new_value = new String[int_value.length];

		for (int i = 0; i < int_value.length; i++) {
			new_value[i] = String.valueOf(int_value[i]);
		}
		return new_value;
	}

	/**
	 * 将数字内容变成二进制组成，如1，2，4，8，16，32，64，128
	 * 
	 * @param n
	 * @return 如果N为0或小于0，返回NULL
	 */
	public static int[] int2binaries(int n) {
		if (n <= 0)
			return null;
		List list = new ArrayList();
		// i > 0 stops the loop once doubling overflows
		for (int i = 1; i > 0 && i <= n; i *= 2)
			if ((n & i) == i)
				list.add(i);
		int[] r = new int[list.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = (Integer) (list.get(i));
		}
		return r;
	}

	/**
	 * 将二进制内容累加
	 * 
	 * @param n
	 * @return
	 */
	public static int binaries2int(int[] n) {
		if (n == null)
			return 0;
		int r = 0;
		for (int i = 0; i < n.length; i++) {
			// Sums with int wrap-around on overflow; repeated bits are added twice, so it undoes
			// int2binaries only for distinct powers.
			r += n[i];
		}
		return r;
	}

	public static String[] getMapKeys(Map map) { // 取出Map中所有非空的字符串键
		if (map == null || map.size() == 0)
			return null;
		ArrayList strs = new ArrayList();
		Set keys = map.keySet();
		for (Object r_key : keys) {
			// Every key must be a String; any other key type throws ClassCastException, and a map
			// of only empty keys yields null.
			String key = (String) r_key;
			if (key == null || key.length() == 0)
				continue;
			strs.add(key);
		}

		return list2strings(strs);
	}

	public static boolean intsExist(int[] ints, int value) {
		if (ints == null)
			return false;
		for (int i : ints) {
			if (i == value)
				return true;
		}
		return false;
	}

	public static String[] ints2strings(int[] ints) {
		String[] strings = null;
		if (ints == null)
			strings = null;
		else
			strings = new String[ints.length];
		if (ints != null) {
			for (int i = 0; i < ints.length; i++) {
				strings[i] = String.valueOf(ints[i]);
			}
		}
		return strings;
	}

	public static int[] strings2ints(String[] i) {
		if (i == null || i.length == 0)
			return null;
		int[] r = new int[i.length];
		for (int j = 0; j < i.length; j++) {
			// No trimming or fallback: one bad entry throws NumberFormatException for the whole
			// array.
			r[j] = Integer.parseInt(i[j]);
		}
		return r;
	}

	public static long[] strings2longs(String[] i) {
		if (i == null || i.length == 0)
			return null;
		long[] r = new long[i.length];
		for (int j = 0; j < i.length; j++) {
			r[j] = Long.parseLong(i[j]);
		}
		return r;
	}

	public static int[] intsAppend(int[] ints, int value) {
		if (ints == null)
			return new int[] { value };
		int[] list = new int[ints.length + 1];
		for (int i = 0; i < ints.length; i++)
			list[i] = ints[i];
		list[ints.length] = value;
		return list;
	}

	/**
	 * 从一个整型数字里面删除某个值
	 * 
	 * @param ints
	 * @param value
	 * @return
	 */
	public static int[] intsRemove(int[] ints, int value) {
		if (ints == null)
			return null;
		// If value is absent the same array is returned; otherwise every occurrence is dropped,
		// and removing all entries yields null.
		if (!intsExist(ints, value))
			return ints;
		List list = new ArrayList();
		for (int i = 0; i < ints.length; i++) {
			if (!(ints[i] == value))
				list.add(String.valueOf(ints[i]));
		}
		// The list holds string forms, so the result is rebuilt through list2strings and
		// strings2ints.
		return strings2ints(list2strings(list));
	}

	public static final int[] list2ints(List<Integer> integers) {
		if (integers == null)
			return null;
		int size = integers.size();
		if (size == 0)
			return null;
		int[] r = new int[size];
		for (int i = 0; i < size; i++) {
			// A null element throws NullPointerException on unboxing.
			r[i] = integers.get(i);
		}
		return r;
	}

	public static final int[] intsAdd(int[] int1, int[] int2) {
		if (int1 == null && int2 == null)
			return null;
		// When one side is null the other is cloned, matching the String[] version of stringsAdd.
		if (int1 == null)
			return int2.clone();
		if (int2 == null)
			return int1.clone();
		int[] ints = new int[int1.length + int2.length];
		System.arraycopy(int1, 0, ints, 0, int1.length);
		System.arraycopy(int2, 0, ints, int1.length, int2.length);
		return ints;
	}

}
