/*
 * Holds a bonus type with a name, an integer cost and a description, all changeable through
 * setters; clone builds a new instance with the no-argument constructor and then copies the four
 * fields into it.
 */
package com.ralverix.spiderrider.dataclasses;

public class BonusInfo {

	/**
	 * Every constructor path ends in the four-argument constructor, which overwrites this initial
	 * value, so a new object never starts with BonusBomb.
	 */
	Enums.BonusType type = Enums.BonusType.BonusBomb;
	int cost;
	String name;
	String desc;
	
	public BonusInfo(Enums.BonusType _type, String _name, int _cost, String _desc) {
		type = _type;
		name = _name;
		cost = _cost;
		desc = _desc;
	}
	
	/**
	 * Defaults are type BonusIncreaseSpeed, an empty name and description, and cost 0.
	 */
	public BonusInfo() {
		this(Enums.BonusType.BonusIncreaseSpeed, "", 0, "");
	}
	
	@Override
	public String toString() {
		return String.format("BonusInfo type=%s name=%s cost=%d desc=%s", type.toString(), name, cost, desc);
	}
	
	@Override
	public BonusInfo clone() {
		// The copy has its own fields, so later setter calls on either object do not change the
		// other.
		BonusInfo clonedBonusInfo = new BonusInfo();
		clonedBonusInfo.setCost(this.getCost());
		clonedBonusInfo.setDesc(this.getDesc());
		clonedBonusInfo.setName(this.getName());
		clonedBonusInfo.setType(this.getType());
		return clonedBonusInfo;
	}

	public Enums.BonusType getType() {
		return type;
	}

	public void setType(Enums.BonusType type) {
		this.type = type;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
