/*
 * Shows a password keypad when the object is within 2 units of the door, collects digit presses,
 * and opens the door once the entered code matches yourpass and enter is pressed. repeat shows or
 * hides the UI by distance. passwordsys fills lis and the four digit texts. When numb is set to 1,
 * control passes to doorsystem, which eases the door's Y rotation toward endpos.
 */
package JAVARuntime;

import java.util.ArrayList;

public class passwordsystem extends Component{
    
    private int num =0;
   
    private String inputpass;
    public String yourpass;
   
    public SUIButton enter;
    public SUIButton j;
    public SUIButton a;
    public SUIButton b;
    public SUIButton c;
    public SUIButton d;
    public SUIButton e;
    public SUIButton f;
    public SUIButton g;
    public SUIButton h;
    public SUIButton i;
    public SUIButton del;
    
    public SUIText only;
    public SUIText wrong;
    
    public SpatialObject passwordui;
    public SpatialObject doorbuttonobj;
    public SpatialObject doorbutparent;
    
    public SUIButton doorbut;
    public SpatialObject door;
    public float currentpos = 0.0f;
    public float endpos = 0.0f;
    public float speed = 0.0f;
    
    public SUIText textA;
    public SUIText textB;
    public SUIText textC;
    public SUIText textD;
    
    /**
     * Digits pressed so far, in order; the first four fill textA to textD.
     */
    public ArrayList<String> lis = new ArrayList<String>(){};
    /**
     * Once this is 1, each later frame runs the door step in repeat.
     */
    private int numb = 0;
    
    

    public void start(){
        doorbuttonobj.setEnabled(false);
       
        only.setText("");
        
        passwordui.setEnabled(false);
        
        wrong.setText("");
       
    }

    public void repeat(){
        // Moving 2 or more units away also hides the keypad, while lis keeps the digits already
        // entered.
        if(myObject.distance(door) < 2){
            doorbuttonobj.setEnabled(true);
        }else{
            doorbuttonobj.setEnabled(false);
            passwordui.setEnabled(false);
        }
        if(doorbut.isDown()){
            doorbutparent.setEnabled(false);
            passwordui.setEnabled(true);
        }
        
        if(passwordui.isEnabled()){
            passwordsys();
        }
       
        // num counts frames since the code was accepted; doorsystem only moves the door while num
        // is above 0, which this increment ensures.
        if(numb == 1){
            num++;
            doorsystem();
            passwordui.setEnabled(false);
            only.setText("");
            wrong.setText("");
        }
    }

    public void doorsystem(){
        if(num > 0){
            // Each call moves currentpos toward endpos by the lerp factor speed, so the door eases
            // into place over several frames.
            currentpos = Math.lerp(currentpos,endpos,speed);
            door.getTransform().getRotation().setY(currentpos);
            
        }
    }

    public void passwordsys(){
         // Each button that is down this frame appends its digit; j stands for 0.
         if(a.isDown()){
                lis.add("1");
                only.setText("");
            }
            if(b.isDown()){
                lis.add("2");
                only.setText("");
            }
            if(c.isDown()){
                lis.add("3");
                only.setText("");
            }
            if(d.isDown()){
                lis.add("4");
                only.setText("");
            }
            if(e.isDown()){
                lis.add("5");
                only.setText("");
            }
            if(f.isDown()){
                lis.add("6");
                only.setText("");
            }
            if(g.isDown()){
                lis.add("7");
                only.setText("");
            }
            if(h.isDown()){
                lis.add("8");
                 only.setText("");
            }
            if(i.isDown()){
                lis.add("9");
                only.setText("");
            }
            if(j.isDown()){
                lis.add("0");
                 only.setText("");
            }
            if(del.isDown()){
                // Calling removeAll with the list itself empties it.
                lis.removeAll(lis);
                textA.setText(0);
                textB.setText(0);
                textC.setText(0);
                textD.setText(0);
                 only.setText("");
                 wrong.setText("");
            }
           
            // A fifth digit makes the size 5, so the entry is wiped and the limit message is
            // shown; the texts are reset before the refill below.
            if(lis.size() > 4){
                lis.removeAll(lis);
                only.setText("only 4 digit allow ! enter again");
                textA.setText(0);
                textB.setText(0);
                textC.setText(0);
                textD.setText(0);
                wrong.setText("");
            }
            
          
            if(lis.size() > 0) textA.setText(lis.get(0));
            if(lis.size() > 1) textB.setText(lis.get(1));
            if(lis.size() > 2) textC.setText(lis.get(2));
            if(lis.size() > 3) textD.setText(lis.get(3));
            // With fewer than four digits the code is not checked.
            if(lis.size() < 4){
                return;
            }
            
           
            // Digits 1, 2, 3, 4 give "1234", which is compared as a string with yourpass only on a
            // frame where enter is down.
            inputpass = lis.get(0) + lis.get(1) + lis.get(2) + lis.get(3);
            if(inputpass.equals(yourpass) && enter.isDown()){
                numb = 1;
            }
            if (!inputpass.equals(yourpass) && enter.isDown()){
                wrong.setText("wrong password");
            }
    }

}
