/*
 * Shows an AWT dialog for choosing files from an aux directory, filtered by name and extension
 * text. open builds the dialog from the NAME, EXT, AUX, MULTIPLE and RESLABEL arguments, clears
 * earlier results and fills the list. process returns 9 once any listener sets exit. In single
 * mode one click on a list item finishes; in multiple mode OK and Cancel buttons appear; a
 * right-click on the wired components ends at once. Results go to RESLABEL.FILENAME and
 * RESLABEL.PATHNAME, or to an info message when RESLABEL is empty.
 */
package nxm.ucl.prim;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;

import nxm.sys.lib.CoreIO;
import nxm.sys.lib.Parser;
import nxm.sys.libg.GPrimitive;

/* ------------------------------------------------------------------

 selectfile

 ------------------------------------------------------------------ */

@SuppressWarnings("deprecation")
public class selectfile extends GPrimitive {

    private String name;
    private String ext;
    /**
     * Holds the AUX argument, then serves as the loop variable while the choice is filled, so
     * afterwards it is the last listed aux.
     */
    private String aux;
    private String res;
    /**
     * The selected aux name; getPATH resolves it to a directory.
     */
    private String theChoice;
    private String mul;
    private String res_path;
    private String res_file;
    /**
     * Greater than 0 shows the OK and Cancel buttons; 0 or less finishes on the first list
     * selection.
     */
    private int ifMultiple;
    /**
     * Set by the event-thread listeners and polled by process.
     */
    private boolean exit;
    private Frame f = new Frame();
    TextField nameText = new TextField(20);
    TextField extText = new TextField(20);
    TextField dirText = new TextField(40);
    /**
     * The list always allows multiple selection, whatever the mode.
     */
    List theList = new List(10, true);

    /* -----------------------------------------------

       open

       ----------------------------------------------- */
    public int open() {
        M.deprecate("Deprecated since NeXtMidas 2.5.0. Use GCONTROL FILES or POPUP");
        exit=false;
        createFiler();
        // Earlier results are cleared before any choice, so ending without a selection leaves
        // empty values.
        if (!res.equals("")) {
            MR.put(res_file,"");
            MR.put(res_path,"");
        }
        // Fills the list once the dialog is already showing.
        getMoreFiles();

        return 0;
    }

    /* -----------------------------------------------

       process

       ----------------------------------------------- */

    public int process()  {

        // Returns -1 until a listener sets exit, then 9.
        if (exit) return 9;
        return -1;
    }

    /* -----------------------------------------------

       close

       ----------------------------------------------- */
    public int close()  {
        // Disposing the hidden frame also disposes the dialog it owns.
        f.dispose();

        return 0;
    }

    /* -----------------------------------------------

       createFiler

       ----------------------------------------------- */
    public void createFiler() {

        // The dialog is owned by the hidden frame f and is modeless, so setVisible returns and
        // open continues.
        Dialog d = new Dialog(f);
        Choice pick = new Choice();
        Panel p = new Panel();
        Panel p2= new Panel();

        Insets i = new Insets(0,0,0,0);
        Button okButton = new Button("OK");
        Button cancelButton = new Button("Cancel");

        Label auxLabel = new Label("Aux");
        Label fnLabel = new Label("Filename");
        Label extLabel = new Label("Extension");

        // An empty RESLABEL means results are only logged.
        res = MA.getU ("RESLABEL");
        if (!res.equals("")) {
            res_file = res+".FILENAME";
            res_path = res+".PATHNAME";
        }
        name = MA.getU("NAME");
        ext = MA.getU("EXT");
        aux = MA.getU("AUX");
        mul=MA.getU("MULTIPLE");

        // AUX.READ is split on '|' and its items are taken from index 1.
        String raux = MR.getString("AUX.READ");
        Parser auxes = new Parser(raux);
        auxes.setDelimiter('|');

        nameText.setText(name);
        extText.setText(ext);

        // An empty MULTIPLE becomes 0; a non-numeric value makes parseInt throw
        // NumberFormatException.
        if (mul.equals("")) {
            mul="0";
        }

        ifMultiple = Integer.parseInt(mul);

        // Without AUX the first entry of AUX.READ is used. With AUX, a null path brings a warning
        // and falls back to that first entry.
        if (aux.equals("")) {
            theChoice = auxes.get(1);
            dirText.setText(getPATH());
        }
        else {
            theChoice = aux;
            if (getPATH() == null) {
                M.warning(theChoice + " is not found");
                theChoice =auxes.get(1);
            }
        }

        // select is repeated on each pass, so the choice takes hold once its item has been added.
        int j=1;
        while(auxes.more())  {
            aux = auxes.get(j);
            pick.add(aux);
            pick.select(theChoice);
            j++;
        }

        // The mouse handler is attached to most components, so a right-click on them ends the
        // primitive.
        pick.addItemListener(new pickHandler());
        theList.addItemListener(new listHandler());
        theList.addMouseListener(new mouseHandler());
        okButton.addActionListener(new buttonHandler());
        okButton.addMouseListener(new mouseHandler());
        cancelButton.addActionListener(new buttonHandler());
        cancelButton.addMouseListener(new mouseHandler());
        nameText.addKeyListener(new keyHandler());
        nameText.addMouseListener(new mouseHandler());
        extText.addKeyListener(new keyHandler());
        extText.addMouseListener(new mouseHandler());
        p.addMouseListener(new mouseHandler());

        GridBagLayout auxLayout = new GridBagLayout();
        p.setLayout(auxLayout);

        // Labels sit right-aligned in column 0 and fields in column 1; the directory text and list
        // span three columns, with the list taking all vertical weight.
        GridBagConstraints gbc = new GridBagConstraints
            (0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,i,0,0);
        auxLayout.setConstraints(auxLabel,gbc);

        gbc = new GridBagConstraints
            (1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,i,0,0);
        auxLayout.setConstraints(pick,gbc);

        gbc = new GridBagConstraints
            (0,1,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,i,0,0);
        auxLayout. setConstraints(fnLabel,gbc);

        gbc = new GridBagConstraints
            (1,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,i,0,0);
        auxLayout.setConstraints(nameText,gbc);

        gbc = new GridBagConstraints
            (0,2,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,i,0,0);
        auxLayout.setConstraints(extLabel,gbc);

        gbc = new GridBagConstraints
            (1,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,i,0,0);
        auxLayout.setConstraints(extText,gbc);

        gbc = new GridBagConstraints
            (0,3,3,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,i,0,0);
        auxLayout.setConstraints(dirText,gbc);

        gbc = new GridBagConstraints
            (0,4,3,1,0,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,i,0,0);
        auxLayout.setConstraints(theList,gbc);

        gbc = new GridBagConstraints
            (1,5,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,i,0,0);
        auxLayout.setConstraints(p2,gbc);

        p.add(auxLabel);
        p.add(pick);
        p.add(fnLabel);
        p.add(nameText);
        p.add(extLabel);
        p.add(extText);
        p.add(dirText);
        p.add(theList);
        p2.add(okButton);
        p2.add(cancelButton);

        // The buttons exist only in multiple mode; single mode relies on the list click.
        if (ifMultiple > 0)
            p.add(p2);

        d.add(p);
        d.setResizable(true);
        d.setSize(350,350);
        d.setVisible(true);
        // The directory text only shows the resolved path and cannot be edited.
        dirText.setEditable(false);
    }

    /* -----------------------------------------------

       getPath

       ----------------------------------------------- */
    public String getPATH()
    {
        CoreIO io = new CoreIO(M);
        // createFiler treats a null result as an aux that was not found.
        return io.getAuxPath(theChoice);
    }

    /* -----------------------------------------------

       getFN (filename)

       ----------------------------------------------- */
    public String getFN()
    {
        return nameText.getText();
    }

    /* -----------------------------------------------

       getEXT (extension)

       ----------------------------------------------- */
    public String getEXT()
    {
        return extText.getText();
    }

    /* -----------------------------------------------

       getMoreFiles

       ----------------------------------------------- */
    public void getMoreFiles(){
        CoreIO io = new CoreIO(M);
        // Lists files in the aux path that match the name and extension fields.
        String []  files = io.listFiles(getPATH() , getFN(), getEXT());
        ArrayList<String> al = new ArrayList<String>();
        theList.removeAll();

        // When listFiles returns null, the list stays empty and the directory text keeps its old
        // value.
        if(files!=null) {

            dirText.setText(getPATH());

            for(int k=0; k<files.length ; k++)  {
                al.add(files[k]);
                // Sorting on each add still leaves the list sorted when the loop ends.
                Collections.sort(al);
            }

            for (int j=0; j<al.size(); j++)
                theList.add(al.get(j).toString());
        }
    }


    /* -----------------------------------------------

       noname pickerhandler

       ----------------------------------------------- */

    class pickHandler implements ItemListener  {

        public void itemStateChanged(ItemEvent ie) {
            Choice c =(Choice)ie.getItemSelectable();
            theChoice=c.getSelectedItem();
            // A new aux updates the shown path and reloads the list.
            dirText.setText(getPATH());
            getMoreFiles();
        }
    }

    /* -----------------------------------------------

       noname listHandler

       ----------------------------------------------- */
    class listHandler implements ItemListener  {

        public void itemStateChanged(ItemEvent ie) {
                // In single mode the first selection records the file and its path, then finishes;
                // in multiple mode item events are ignored and OK collects the choice.
                if (ifMultiple <= 0)  {
                    List l =(List)ie.getItemSelectable();
                    String longList= l.getSelectedItem();
                    if (!res.equals("")) {
                        MR.put(res_file, longList);
                        MR.put(res_path , getPATH());
                    }
                    else 
                    {
                        M.info("Selected file: "+longList);
                    }

                    exit=true;
                }
        }
    }

    /* -----------------------------------------------

       noname keyHandler

       ----------------------------------------------- */
    class keyHandler implements KeyListener
    {
        public void keyPressed(KeyEvent evt)
        {
            int keyCode = evt.getKeyCode();

            // Enter in the name or extension field reloads the list with the new filter.
            if (keyCode==KeyEvent.VK_ENTER)
                getMoreFiles();
        }

        public void keyReleased(KeyEvent evt)
        {
        }

        public void keyTyped(KeyEvent evt)
        {
        }
    }

    /* -----------------------------------------------

       noname mouseHandler

       ----------------------------------------------- */
    class mouseHandler implements MouseListener
    {
        public void mouseClicked(MouseEvent me) 
        {
            // A right or meta click finishes without writing results, leaving the values cleared
            // in open.
            if(me.isMetaDown() || me.getButton() == MouseEvent.BUTTON3) 
            {
                exit=true;
            }
        }
        public void mousePressed(MouseEvent me) 
        {
        }
        public void mouseReleased(MouseEvent me) 
        {
        }
        public void mouseEntered(MouseEvent me) 
        {
        }
        public void mouseExited(MouseEvent me) 
        { 
        }

    }

    /* -----------------------------------------------

       noname buttonHandler

       ----------------------------------------------- */

    class buttonHandler implements ActionListener
    {

        public void actionPerformed(ActionEvent evt)
        {
            String arg=evt.getActionCommand();
            String [] longList= theList.getSelectedItems();
            String listArray= new String ("");

            if (arg.equals("OK"))
                // get Selected Lists
            {
                // Joins selected names with '|', e.g. a.tmp and b.tmp give "a.tmp|b.tmp"; with
                // nothing selected the result is an empty string.
                for(int k=0; k<longList.length ; k++) {

                    if (k==0)
                        listArray=longList[0];
                    else
                        listArray= listArray+"|"+longList[k];
                }

                if (res.equals(""))
                    M.info("Selected files: "+ listArray);
                else {
                    MR.put(res_file, listArray);
                    MR.put(res_path , getPATH());
                }

                exit=true;
            }
            else
                exit=true;
        }
    }

} // selectfile primitive
