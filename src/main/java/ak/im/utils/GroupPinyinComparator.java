/*
 * Orders groups by the pinyin initials of their nicknames, lowercasing both strings so the
 * comparison ignores case and group lists sort alphabetically.
 */
package ak.im.utils;

import ak.im.module.Group;

import android.annotation.SuppressLint;

import java.util.Comparator;

@SuppressLint("DefaultLocale")
public class GroupPinyinComparator implements Comparator<Group>
{
    public GroupPinyinComparator() {	 }

    @Override
    @SuppressLint("DefaultLocale")
    public int compare(Group object1, Group object2)
    {
			
		String py1 = PinyinUtils.getPinYinHeadChar(object1.getNickName());
		String py2 = PinyinUtils.getPinYinHeadChar(object2.getNickName());
		return py1.toLowerCase().compareTo(py2.toLowerCase());
	}
}
