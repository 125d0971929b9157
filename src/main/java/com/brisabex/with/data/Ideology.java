/*
 * Lists of IdeologyGroup, JobTitleLevel and officeAddr1 strings; each is null until set.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class Ideology {
    public ArrayList<IdeologyGroup> ideologyGroups; // 사상검색 그룹
    public ArrayList<JobTitleLevel> jobTitleLevel; // 직급
    public ArrayList<String> officeAddr1; // 소재지
}
