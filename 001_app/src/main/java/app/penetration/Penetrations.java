/*
 * Holds ten float penetration values named by side. hasPenetration looks only at the four mid
 * values and returns true if any of them is above zero. toString prints all ten, one per line.
 */
package app.penetration;

public class Penetrations {
    public boolean hasPenetration(){
        if(midLeft > 0)return true;
        if(midRight > 0)return true;
        if(midFront > 0)return true;
        if(midBack > 0)return true;
        return false;
    }
    public float left,right,front,back,midLeft,midRight,midFront,midBack, bottom, top;
    @Override
    public String toString() {
        return "Penetrations{" +
                "\nleft=" + left +
                "\n, right=" + right +
                "\n, front=" + front +
                "\n, back=" + back +
                "\n, bottom=" + bottom +
                "\n, midLeft=" + midLeft +
                "\n, midRight=" + midRight +
                "\n, midFront=" + midFront +
                "\n, midBack=" + midBack +
                "\n, top=" + top +
                "\n}";
    }
}
