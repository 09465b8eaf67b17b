/*
 * Declares the five count getters a data manager servant must answer, alongside the inherited
 * getClassName operation.
 */
package net.jalnero.smgt.sysman.mi;

public interface AcpDataManagerMIOperations
	extends ManagementInterfaceOperations
{
	/* operations  */
	int numberUsersRead();
	int numberServiceRead();
	int numberCongestionPointRead();
	int numberCongestionPointProfileRead();
	int numberCongestionPointObjectRead();
}
