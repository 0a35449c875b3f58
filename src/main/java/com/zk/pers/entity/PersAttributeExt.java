/*
 * Holds up to 32 free-form attribute values for one person in the fixed slots attrValue1 to
 * attrValue32, plus an id and a link to the owning PersPerson. PersPerson.getAttrMap reads these
 * slots by reflection, looking up each field by the name "attrValue" followed by 1 through 32 and
 * copying only non-null values into a map keyed by that same name. The slot fields are therefore a
 * naming contract: renaming, adding or removing one changes what that map contains, and a lookup
 * that finds no field is caught and printed rather than thrown.
 */
package com.zk.pers.entity;

import java.io.Serializable;

public class PersAttributeExt implements Serializable {
	private static final long serialVersionUID = 7617488502074653080L;
	/**
	 * Identifier of this value row; no constructor sets it, so it stays null until setId is
	 * called.
	 */
	private Integer id;
	/**
	 * Back-reference to the owner; PersPerson holds this object in its attributeExt field, and
	 * neither setter updates the other side, so linking both ways takes a call on each side.
	 */
	private PersPerson person;
	/**
	 * Slot 1 is the only slot the one-argument constructor fills. Every slot holds text, and
	 * getAttrMap calls toString on it, so the map value is the same string.
	 */
	private String attrValue1;
	private String attrValue2;
	private String attrValue3;
	private String attrValue4;
	private String attrValue5;
	private String attrValue6;
	private String attrValue7;
	private String attrValue8;
	private String attrValue9;
	private String attrValue10;
	private String attrValue11;
	private String attrValue12;
	private String attrValue13;
	private String attrValue14;
	private String attrValue15;
	private String attrValue16;
	private String attrValue17;
	private String attrValue18;
	private String attrValue19;
	private String attrValue20;
	private String attrValue21;
	private String attrValue22;
	private String attrValue23;
	private String attrValue24;
	private String attrValue25;
	private String attrValue26;
	private String attrValue27;
	private String attrValue28;
	private String attrValue29;
	private String attrValue30;
	private String attrValue31;
	/**
	 * Slot 32 is the last one getAttrMap reads, because its loop stops before 33; a 33rd field
	 * would not appear in that map without changing the loop bound.
	 */
	private String attrValue32;

	/**
	 * Leaves every slot, id and person null, so getAttrMap returns an empty map for such an
	 * object.
	 */
	public PersAttributeExt() {

	}

	/**
	 * Sets only slot 1; slots 2 to 32 stay null and are left out of getAttrMap's result, e.g. new
	 * PersAttributeExt("x") yields a map with the single key attrValue1.
	 */
	public PersAttributeExt(String attrValue1) {
		this.attrValue1 = attrValue1;
	}

	/**
	 * Arguments are positional: the nth argument goes to attrValue n, and a null argument leaves
	 * that slot absent from getAttrMap's result.
	 */
	public PersAttributeExt(String attrValue1, String attrValue2,
			String attrValue3, String attrValue4, String attrValue5,
			String attrValue6, String attrValue7, String attrValue8,
			String attrValue9, String attrValue10, String attrValue11,
			String attrValue12, String attrValue13, String attrValue14,
			String attrValue15, String attrValue16, String attrValue17,
			String attrValue18, String attrValue19, String attrValue20,
			String attrValue21, String attrValue22, String attrValue23,
			String attrValue24, String attrValue25, String attrValue26,
			String attrValue27, String attrValue28, String attrValue29,
			String attrValue30, String attrValue31, String attrValue32) {
		this.attrValue1 = attrValue1;
		this.attrValue2 = attrValue2;
		this.attrValue3 = attrValue3;
		this.attrValue4 = attrValue4;
		this.attrValue5 = attrValue5;
		this.attrValue6 = attrValue6;
		this.attrValue7 = attrValue7;
		this.attrValue8 = attrValue8;
		this.attrValue9 = attrValue9;
		this.attrValue10 = attrValue10;
		this.attrValue11 = attrValue11;
		this.attrValue12 = attrValue12;
		this.attrValue13 = attrValue13;
		this.attrValue14 = attrValue14;
		this.attrValue15 = attrValue15;
		this.attrValue16 = attrValue16;
		this.attrValue17 = attrValue17;
		this.attrValue18 = attrValue18;
		this.attrValue19 = attrValue19;
		this.attrValue20 = attrValue20;
		this.attrValue21 = attrValue21;
		this.attrValue22 = attrValue22;
		this.attrValue23 = attrValue23;
		this.attrValue24 = attrValue24;
		this.attrValue25 = attrValue25;
		this.attrValue26 = attrValue26;
		this.attrValue27 = attrValue27;
		this.attrValue28 = attrValue28;
		this.attrValue29 = attrValue29;
		this.attrValue30 = attrValue30;
		this.attrValue31 = attrValue31;
		this.attrValue32 = attrValue32;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Returns the stored reference itself, with no lookup or loading here.
	 */
	public PersPerson getPerson() {
		return person;
	}

	public void setPerson(PersPerson person) {
		this.person = person;
	}

	public String getAttrValue1() {
		return attrValue1;
	}

	/**
	 * Setting a slot to null drops its key from the map that getAttrMap builds, while an empty
	 * string is kept as a key with an empty value.
	 */
	public void setAttrValue1(String attrValue1) {
		this.attrValue1 = attrValue1;
	}

	public String getAttrValue2() {
		return attrValue2;
	}

	public void setAttrValue2(String attrValue2) {
		this.attrValue2 = attrValue2;
	}

	public String getAttrValue3() {
		return attrValue3;
	}

	public void setAttrValue3(String attrValue3) {
		this.attrValue3 = attrValue3;
	}

	public String getAttrValue4() {
		return attrValue4;
	}

	public void setAttrValue4(String attrValue4) {
		this.attrValue4 = attrValue4;
	}

	public String getAttrValue5() {
		return attrValue5;
	}

	public void setAttrValue5(String attrValue5) {
		this.attrValue5 = attrValue5;
	}

	public String getAttrValue6() {
		return attrValue6;
	}

	public void setAttrValue6(String attrValue6) {
		this.attrValue6 = attrValue6;
	}

	public String getAttrValue7() {
		return attrValue7;
	}

	public void setAttrValue7(String attrValue7) {
		this.attrValue7 = attrValue7;
	}

	public String getAttrValue8() {
		return attrValue8;
	}

	public void setAttrValue8(String attrValue8) {
		this.attrValue8 = attrValue8;
	}

	public String getAttrValue9() {
		return attrValue9;
	}

	public void setAttrValue9(String attrValue9) {
		this.attrValue9 = attrValue9;
	}

	public String getAttrValue10() {
		return attrValue10;
	}

	public void setAttrValue10(String attrValue10) {
		this.attrValue10 = attrValue10;
	}

	public String getAttrValue11() {
		return attrValue11;
	}

	public void setAttrValue11(String attrValue11) {
		this.attrValue11 = attrValue11;
	}

	public String getAttrValue12() {
		return attrValue12;
	}

	public void setAttrValue12(String attrValue12) {
		this.attrValue12 = attrValue12;
	}

	public String getAttrValue13() {
		return attrValue13;
	}

	public void setAttrValue13(String attrValue13) {
		this.attrValue13 = attrValue13;
	}

	public String getAttrValue14() {
		return attrValue14;
	}

	public void setAttrValue14(String attrValue14) {
		this.attrValue14 = attrValue14;
	}

	public String getAttrValue15() {
		return attrValue15;
	}

	public void setAttrValue15(String attrValue15) {
		this.attrValue15 = attrValue15;
	}

	public String getAttrValue16() {
		return attrValue16;
	}

	public void setAttrValue16(String attrValue16) {
		this.attrValue16 = attrValue16;
	}

	public String getAttrValue17() {
		return attrValue17;
	}

	public void setAttrValue17(String attrValue17) {
		this.attrValue17 = attrValue17;
	}

	public String getAttrValue18() {
		return attrValue18;
	}

	public void setAttrValue18(String attrValue18) {
		this.attrValue18 = attrValue18;
	}

	public String getAttrValue19() {
		return attrValue19;
	}

	public void setAttrValue19(String attrValue19) {
		this.attrValue19 = attrValue19;
	}

	public String getAttrValue20() {
		return attrValue20;
	}

	public void setAttrValue20(String attrValue20) {
		this.attrValue20 = attrValue20;
	}

	public String getAttrValue21() {
		return attrValue21;
	}

	public void setAttrValue21(String attrValue21) {
		this.attrValue21 = attrValue21;
	}

	public String getAttrValue22() {
		return attrValue22;
	}

	public void setAttrValue22(String attrValue22) {
		this.attrValue22 = attrValue22;
	}

	public String getAttrValue23() {
		return attrValue23;
	}

	public void setAttrValue23(String attrValue23) {
		this.attrValue23 = attrValue23;
	}

	public String getAttrValue24() {
		return attrValue24;
	}

	public void setAttrValue24(String attrValue24) {
		this.attrValue24 = attrValue24;
	}

	public String getAttrValue25() {
		return attrValue25;
	}

	public void setAttrValue25(String attrValue25) {
		this.attrValue25 = attrValue25;
	}

	public String getAttrValue26() {
		return attrValue26;
	}

	public void setAttrValue26(String attrValue26) {
		this.attrValue26 = attrValue26;
	}

	public String getAttrValue27() {
		return attrValue27;
	}

	public void setAttrValue27(String attrValue27) {
		this.attrValue27 = attrValue27;
	}

	public String getAttrValue28() {
		return attrValue28;
	}

	public void setAttrValue28(String attrValue28) {
		this.attrValue28 = attrValue28;
	}

	public String getAttrValue29() {
		return attrValue29;
	}

	public void setAttrValue29(String attrValue29) {
		this.attrValue29 = attrValue29;
	}

	public String getAttrValue30() {
		return attrValue30;
	}

	public void setAttrValue30(String attrValue30) {
		this.attrValue30 = attrValue30;
	}

	public String getAttrValue31() {
		return attrValue31;
	}

	public void setAttrValue31(String attrValue31) {
		this.attrValue31 = attrValue31;
	}

	public String getAttrValue32() {
		return attrValue32;
	}

	/**
	 * Setters store the value as given, with no trimming, length check or conversion, so any rule
	 * on slot content has to be applied by the caller.
	 */
	public void setAttrValue32(String attrValue32) {
		this.attrValue32 = attrValue32;
	}

}
