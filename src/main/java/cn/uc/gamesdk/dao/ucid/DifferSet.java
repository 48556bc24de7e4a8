/*
 * Carries one record to copy between the two stores during sync, together with the operation to
 * apply and the side to write to.
 */
package cn.uc.gamesdk.dao.ucid;

/**
 * 同步补差项。direction 1:以存储卡上的记录为准，写入内部存储(0)；direction 0:以内部存储的记录为准，写入存储卡(1)
 */
public class DifferSet<T> {
	/** "insert" 或 "update" */
	public String operation;
	public T record;
	public int direction;
}
