package com.brisabex.with.data;

/**
 * Flags the server sends to switch more-menu features on or off.
 */
public class Options {
//    더 보기 메뉴 중 직원 검색 및 CS 3.0 활성화 여부
    public boolean searchAddress;
    public boolean searchOrg;
    public boolean searchName;
    public boolean eManual;
    public boolean ideologyGroupSearch;
    public boolean csManual;
}
