package kr.co.galdera.ddm.dataset;

/**
 * The contract every data set fills: a code, its element keys and a major key name.
 */
public interface DataSetInterface {
	String getDataSetCode();

	Enum[] getElementList();

	/*
	 * 데이타셋에 메이져 키가 무엇인지 이름을 알려준다.
	 */
	String getMajorKeyName();
}
