package renvolia.mobile.app.ui.component;

/**
 * A condition of a list style template ("EX" entry): compares the row field named by the left
 * operand with the right operand using the operator. _value holds the result, "1" when it holds.
 */
public class Expression
{
	public String _id;
	public String _value;
	public int _operator;
	public String _leftOperand;
	public String _rightOperand;

	public Expression(String id, String value, int operator, String leftOperand, String rightOperand)
	{
		_id = id;
		_value = value;
		_operator = operator;
		_leftOperand = leftOperand;
		_rightOperand = rightOperand;
	}

	public void SetValue(String value)
	{
		_value = value;
	}
}
