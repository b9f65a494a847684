/*
 * Holds one mutable file path string; it stays null until passed to the constructor or
 * setFilePath.
 */
package app.io;

public class PathHolder {
    private String path = null;

    public PathHolder(){

    }
    public PathHolder(String path){
        this.path = path;
    }

    public String getFilePath(){
        return this.path;
    }

    public void setFilePath(String path){
        this.path = path;
    }
}
