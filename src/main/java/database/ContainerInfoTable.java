/*
 * ORMLite entity for one container record: its id, code, date, folder path and upload flag, with a
 * generated integer key. A row is built either from all values or from a folder path whose last
 * three segments give the id, code and date.
 */
package database;

import com.j256.ormlite.field.DatabaseField;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContainerInfoTable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String contCode;

    @DatabaseField
    private String contDate;

    /**
     * Indexed, so lookups by container id need not scan the table.
     */
    @DatabaseField(index = true)
    private String contId;

    @DatabaseField
    private String pathToFolder;

    //залита на сервер или нет
    @DatabaseField
    private boolean isUploaded;

    /**
     * ORMLite needs a no-argument constructor to create objects for the rows it reads.
     */
    ContainerInfoTable(){
    }

    public ContainerInfoTable(String contId, String contCode, String contDate, String pathToFolder){
        this.contId = contId;
        this.contCode = contCode;
        this.contDate = contDate;
        this.pathToFolder = pathToFolder;
        String [] arrayStr = pathToFolder.split("/");
    }

    /**
     * Arrays.asList wraps the array, so reversing puts the last segment first: "a/b/c" yields
     * contId "a", contCode "b", contDate "c". A trailing slash changes nothing because split drops
     * trailing empty strings, and fewer than three segments throws IndexOutOfBoundsException.
     */
    public ContainerInfoTable(String pathToFolder){
        this.pathToFolder = pathToFolder;
        String [] arrayStr = pathToFolder.split("/");

        List<String> fileNameList = Arrays.asList(arrayStr);
        Collections.reverse(fileNameList);

        this.contId = fileNameList.get(2);
        this.contCode = fileNameList.get(1);
        this.contDate = fileNameList.get(0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(id);
        return sb.toString();
    }

    public String getContId() {
        return contId;
    }

    public void setContId(String contId) {
        this.contId = contId;
    }

    public String getContCode() {
        return contCode;
    }

    public void setContCode(String contCode) {
        this.contCode = contCode;
    }

    public String getContDate() {
        return contDate;
    }

    public void setContDate(String contDate) {
        this.contDate = contDate;
    }

    public String getPathToFolder() {
        return pathToFolder;
    }

    public void setPathToFolder(String pathToFolder) {
        this.pathToFolder = pathToFolder;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }
}
