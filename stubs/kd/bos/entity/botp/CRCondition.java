// Stand-in for the host platform's kd.bos.entity.botp.CRCondition: a condition from the condition form, its expression and
// the expression's description.
package kd.bos.entity.botp;

public class CRCondition {

    private String expression;
    private String exprDesc;

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getExprDesc() {
        return exprDesc;
    }

    public void setExprDesc(String exprDesc) {
        this.exprDesc = exprDesc;
    }
}
