/*
 * One person or node entry: ids, phone numbers, birthday, job fields, level1 to level9 with
 * levelOrder, install and verification flags, consent and terms flags, and list state such as
 * selected and editable.
 */
package com.brisabex.with.data;

public class ContactItem {
    public String userId;
    public String userType;
    public String name;
    public String shortUserId;
    public String mobilePhoneNo;
    public String officePhoneNo;
    public String birthday;
    public String jobTitle;
    public String jobGrade;
    public String level1;
    public String level2;
    public String level3;
    public String level4;
    public String level5;
    /**
     * index and displayOrder are separate ints and both default to 0 when unset.
     */
    public int index;
    public int displayOrder;
    public String motto;
    public long regDttm;
    public long chgDttm;
    public boolean inUse;

    public String level6;
    public String level7;
    public String level8;
    public String level9;
    public int levelOrder;
    /**
     * solar matches the key in Contact.IS_SOLAR, and birthday above is a String, so no date
     * parsing happens in this class.
     */
    public boolean solar;
    public String vacationType;
    public boolean verifiedEmployee;
    public boolean installed;
    public String message;

    public boolean hasSub;
    public boolean isNode;
    public String nodeId;
    /**
     * isFavorites does not match the key Contact.FAVORITES, whose value is favorites.
     */
    public boolean isFavorites; // 즐겨찾기
    public String memberType;

    public boolean isRemote;
    public boolean editable; // 즐겨찾기 주소록 편집 flag

    public boolean selected; // 목록 checkbox 선택 여부

    public String privateRole;

    public String thumbnail;

    public boolean privacyAgree;
    public boolean teenagerCertification;
    public boolean mobilePhoneNoOpenAgree;
    public boolean mobilePhoneNoOpenMust;
    public boolean privacy3rdOfferAgree;

    public boolean privacyAgreeSelect;
    /**
     * privacy3rdOfferAgreement is a String, separate from the boolean privacy3rdOfferAgree.
     */
    public String privacy3rdOfferAgreement;

    public boolean termsAgree;
    public boolean privacyConsignment;
}
