/*
 * A plain data holder for one rescue task record: insurer and rescue-company codes, policy and
 * report numbers, vehicle and insured-party details, request type codes, the breakdown location
 * and destination coordinates, status flags and insertion audit fields. Each field is read and
 * written only through a matching getter and setter. None of the setters validate, convert or
 * cross-check values, so callers must supply codes in the expected formats. Nothing outside the
 * getters and setters holds state or logic.
 */
package com.pelveno.software.db;

import java.sql.Date;

public class Resc_T_TaskBasicInfo  {
	/**
	 * -1 marks a record whose key has not been set, since real keys are expected to be assigned by
	 * the store; a caller can test getId() against -1 before deciding between insert and update.
	 */
	protected int id = -1;	//主键
	/**
	 * String fields start as empty strings rather than null, so a getter returns null only if a
	 * setter stored null.
	 */
	protected String taskCode =  "";	//任务编号
	protected String comcode =  "";	//归属机构code 保险公司代码
	protected String rescuComcode =  "";	//救援机构code 救援公司代码
	protected String policyno =  "";	//保单号
	protected String registNo =  "";	// 报案号
	protected String licenseno =  "";	// 车牌号
	protected String insuredname =  "";	// 被保人
	protected String brandname =  "";	// 车型
	/**
	 * -1 marks an unknown seat count, so it can be told apart from a real value; tonnage below has
	 * no such marker and starts at 0.
	 */
	protected int seatCount =  -1;	// 座位数
	/**
	 * Held as a double so fractional tonnage such as 1.5 is kept as given.
	 */
	protected double tonCount =  0;	// 吨位数
	protected String clausetype =  "";	// 携带险
	protected String carkindcode =  "";	// 业务类别
	protected String cusLevel =  "";	// 客户等级
	protected String applyphonenumber =  "";	// 报案人电话
	protected String insuredidno =  "";	// 身份证号
	protected String insuredmobile =  "";	// 报案人手机号
	/**
	 * Request types are stored as two-character code strings, not numbers, so a comparison must
	 * use "01" and not "1"; the sub-type fields below use the same style.
	 */
	protected String recType =  "";	//请求类型 数据字典：01:故障救援02:事故救援03:车损事故
	protected String troubleRecType =  "";	//故障请求类型 数据字典：01:抛锚03:爆胎
	protected String accidentRecType =  "";	//事故请求类型 数据字典：01:车辆事故02:人员出险03:第三方出险
	protected String linkername =  "";	//联系人
	
	protected String linkerPhone =  "";	//联系人电话
	protected String troubleSpot =  "";	//故障位置	
	
	/**
	 * Coordinates are kept as text exactly as supplied; any arithmetic on them needs a parse
	 * first, which fails on the empty default.
	 */
	protected String longitudes =  "";	//经度
	protected String latitudes =  "";	//纬度
	
	protected String longitudes2 =  "";	//目的地经度
	protected String latitudes2 =  "";	//目的地纬度
	
	protected String destination =  "";	//目的地
	/**
	 * -1 means the request count has not been set; for example, a first request would be stored as
	 * 1 and a repeat request as 2 or more.
	 */
	protected int rescuServer =  -1;	//救援次数 用于区分数据是首次请求救援还是二次请求或者多次请求
	
	/**
	 * These yes/no flags are the strings "0" and "1", not booleans, so a check must compare text,
	 * for example "1".equals(getHasContact()).
	 */
	protected String hasContact =  "";	//是否已联系数据字典：0：否1：是 
	protected String chargeOrNo =  "";	//是否已收费默认为否。数据字典：0：否1：是  
	protected String dispatOrNo =  "";	//是否已派发默认为否。数据字典：0：否1：是
	
	protected String assignedOrNo =  "";	//是否已到达默认为否。数据字典：0：否1：是  
	protected String redeployed =  "";	//是否退勤默认为否。数据字典：0：否1：是
	
	/**
	 * Unlike the yes/no flags, this status uses "1" and "2" rather than "0" and "1".
	 */
	protected String rescuCompleteStat =  "";	//救援完成状态数据字典：1：未到达2：已到达
	 
	protected String hasReturn =  "";	// 是否退回数据字典：0：否1：是 
	protected String authComplete =  "";	// 认证是否保存数据字典：0：否1：是 
	
	/**
	 * The default is a java.sql.Date for the first day of year 1, a placeholder far earlier than
	 * any real insert; because the field type is java.util.Date, a setter may store either kind.
	 */
	protected java.util.Date insertTime =  Date.valueOf("0001-01-01");	//插入时间
	protected String insertMan =  "";	//插入人
	protected String remarks =  "";	//备注
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}
	public String getComcode() {
		return comcode;
	}

	public void setComcode(String comcode) {
		this.comcode = comcode;
	}
	public String getRescuComcode() {
		return rescuComcode;
	}

	public void setRescuComcode(String rescuComcode) {
		this.rescuComcode = rescuComcode;
	}
	public String getPolicyno() {
		return policyno;
	}

	public void setPolicyno(String policyno) {
		this.policyno = policyno;
	}
	public String getRegistNo() {
		return registNo;
	}

	public void setRegistNo(String registNo) {
		this.registNo = registNo;
	}
	public String getLicenseno() {
		return licenseno;
	}

	public void setLicenseno(String licenseno) {
		this.licenseno = licenseno;
	}
	public String getInsuredname() {
		return insuredname;
	}

	public void setInsuredname(String insuredname) {
		this.insuredname = insuredname;
	}
	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}
	public int getSeatCount() {
		return seatCount;
	}

	public void setSeatCount(int seatCount) {
		this.seatCount = seatCount;
	}
	public double getTonCount() {
		return tonCount;
	}

	public void setTonCount(double tonCount) {
		this.tonCount = tonCount;
	}
	public String getClausetype() {
		return clausetype;
	}

	public void setClausetype(String clausetype) {
		this.clausetype = clausetype;
	}
	public String getCarkindcode() {
		return carkindcode;
	}

	public void setCarkindcode(String carkindcode) {
		this.carkindcode = carkindcode;
	}

	public String getCusLevel() {
		return cusLevel;
	}

	public void setCusLevel(String cusLevel) {
		this.cusLevel = cusLevel;
	}

	public String getApplyphonenumber() {
		return applyphonenumber;
	}

	public void setApplyphonenumber(String applyphonenumber) {
		this.applyphonenumber = applyphonenumber;
	}
	public String getInsuredidno() {
		return insuredidno;
	}

	public void setInsuredidno(String insuredidno) {
		this.insuredidno = insuredidno;
	}
	public String getInsuredmobile() {
		return insuredmobile;
	}

	public void setInsuredmobile(String insuredmobile) {
		this.insuredmobile = insuredmobile;
	}
	public String getRecType() {
		return recType;
	}

	public void setRecType(String recType) {
		this.recType = recType;
	}
	public String getTroubleRecType() {
		return troubleRecType;
	}

	public void setTroubleRecType(String troubleRecType) {
		this.troubleRecType = troubleRecType;
	}
	public String getAccidentRecType() {
		return accidentRecType;
	}

	public void setAccidentRecType(String accidentRecType) {
		this.accidentRecType = accidentRecType;
	}
	public String getLinkername() {
		return linkername;
	}

	public void setLinkername(String linkername) {
		this.linkername = linkername;
	}
	public String getLinkerPhone() {
		return linkerPhone;
	}

	public void setLinkerPhone(String linkerPhone) {
		this.linkerPhone = linkerPhone;
	}

	public String getTroubleSpot() {
		return troubleSpot;
	}

	public void setTroubleSpot(String troubleSpot) {
		this.troubleSpot = troubleSpot;
	}

	public String getLongitudes() {
		return longitudes;
	}

	public void setLongitudes(String longitudes) {
		this.longitudes = longitudes;
	}

	public String getLatitudes() {
		return latitudes;
	}

	public void setLatitudes(String latitudes) {
		this.latitudes = latitudes;
	}

	public String getLongitudes2() {
		return longitudes2;
	}

	public void setLongitudes2(String longitudes2) {
		this.longitudes2 = longitudes2;
	}

	public String getLatitudes2() {
		return latitudes2;
	}

	public void setLatitudes2(String latitudes2) {
		this.latitudes2 = latitudes2;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public int getRescuServer() {
		return rescuServer;
	}

	public void setRescuServer(int rescuServer) {
		this.rescuServer = rescuServer;
	}

	public String getHasContact() {
		return hasContact;
	}

	public void setHasContact(String hasContact) {
		this.hasContact = hasContact;
	}

	public String getChargeOrNo() {
		return chargeOrNo;
	}

	public void setChargeOrNo(String chargeOrNo) {
		this.chargeOrNo = chargeOrNo;
	}

	public String getDispatOrNo() {
		return dispatOrNo;
	}

	public void setDispatOrNo(String dispatOrNo) {
		this.dispatOrNo = dispatOrNo;
	}

	public String getAssignedOrNo() {
		return assignedOrNo;
	}

	public void setAssignedOrNo(String assignedOrNo) {
		this.assignedOrNo = assignedOrNo;
	}

	public String getRedeployed() {
		return redeployed;
	}

	public void setRedeployed(String redeployed) {
		this.redeployed = redeployed;
	}

	public String getRescuCompleteStat() {
		return rescuCompleteStat;
	}

	public void setRescuCompleteStat(String rescuCompleteStat) {
		this.rescuCompleteStat = rescuCompleteStat;
	}

	public String getHasReturn() {
		return hasReturn;
	}

	public void setHasReturn(String hasReturn) {
		this.hasReturn = hasReturn;
	}

	public String getAuthComplete() {
		return authComplete;
	}

	public void setAuthComplete(String authComplete) {
		this.authComplete = authComplete;
	}

	/**
	 * Returns the stored Date object itself, so a caller that changes it also changes this record.
	 */
	public java.util.Date getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(java.util.Date insertTime) {
		this.insertTime = insertTime;
	}

	public String getInsertMan() {
		return insertMan;
	}

	public void setInsertMan(String insertMan) {
		this.insertMan = insertMan;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	
}
