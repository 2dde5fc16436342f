package Model;

/**
 * A sub-user in the list of users to map; only its name and user id are used.
 */
public class EmployeeModel2 extends EmployeeModel {

}
