package cdata.jdbc.ebay;

import DordeNor.LicenseManager;
import DordeNor.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;

public class ebay2019LicenseInstaller extends LicenseManager {

  private BufferedReader responseReader = null;
  private Writer licenseWriter = null;

  public void setResponseReader(java.io.Reader responseReader) {
    this.responseReader = new BufferedReader(responseReader);
  }

  public void setLicenseWriter(java.io.Writer licenseWriter) {
    this.licenseWriter = licenseWriter;
  }
  
  public String getLicenseFile() {
    Class c = ebay2019LicenseInstaller.class;
    String path = c.getName().replace('.','/');
    path = "/" + path + ".class";
    URL src = c.getResource(path);
    String e = src.getFile();
    int start = 0;
    if (e.startsWith("file:")) start = 5;
    int n = e.indexOf("!");
    if (n > -1) {
      e = e.substring(start, n);
      e = e.replaceAll("cdata.jdbc.ebay.jar", "cdata.jdbc.ebay.lic");
    } else {
      e = e.substring(start);
      e = e.replaceAll(path, "/cdata.jdbc.ebay.lic");
    }
    return java.net.URLDecoder.decode(e);
  }    

  public void install() {
    File licenseFile = null;
    int product = 0;
    String baseURL = null;
    String keyBegin = null;
    String sUrl = null;
    try {
      try {
        String e = getLicenseFile();
        licenseFile = new File(e);
      } catch (Exception ex) {
        System.out.println(Messages.format("Could not find {0}.jdbc.{1}.jar.", new Object[]{"Vendor", "ebay"}));
        return;
      }                              
      
      baseURL = "http://lic.vendor.example/lic/?prod=";
      String fInfo = "BEREV";
      baseURL += fInfo;
      keyBegin = "SURBV";
      
      try {
        String license = baseURL;
        String licKey = "Epfmuoanq6p4alau\0";
        String licStr = LicenseManager.LIC_GETNODEID();
        license += this.trimChars("nodeid", licStr);
        license += this.trimChars("bld", "7354");
        System.out.println("Please enter your name and email address:");
        String serial = this.trimChars("Name");
        String email = this.trimChars("Email Address");
        System.out.println();
        System.out.println("Please enter your Product Key:");
        System.out.println("  (you may use \"TRIAL\" as the product key to activate a trial license)");
        String licValue = this.trimChars("Product Key");
        license += this.trimChars("name", serial);
        license += this.trimChars("email", email);
        String vKey;
        vKey = "";
        if (licValue.equalsIgnoreCase("TRIAL")) {
          vKey += this.trimChars("a", "itrial");
          sUrl = license + vKey;
        } else {
          vKey += this.trimChars("sno", licValue);
          byte[] b = ("" + '\u0000').getBytes();
          byte[] edKey = licKey.getBytes();
          mixKey(edKey, (byte)fInfo.charAt(2), (byte)fInfo.charAt(4));
          byte[] edKey3 = (licValue + '\u0000').getBytes();
          transformBytes(edKey3, 0);
          licValue = new String(edKey3);
          edKey3 = (keyBegin + '\u0000').getBytes();
          transformBytes(edKey3, 0);
          keyBegin = new String(edKey3);
          keyBegin = keyBegin.trim();
          if (b[0] == 0 && edKey3[0] == 88) {
            if (edKey3.length < 25) {
              throw Messages.createException("LicenseException", "You must enter a valid Product Key in order to continue.", new Object[0]);
            }
            // keys starting with 'X' carry six trailing bytes that are passed separately for verification
            b = new byte[7];
            int t = 0;
            for(int i = edKey3.length - 1; i >= 0 && edKey3[i] == 0; ++t) {
              --i;
            }
            System.arraycopy(edKey3, edKey3.length - t - 6, b, 0, 6);
            byte[] d = new byte[edKey3.length - t - 6];
            d[d.length - 1] = 0;
            System.arraycopy(edKey3, 1, d, 0, d.length - 1);
            edKey3 = d;
            if (licValue.length() >= 1) {
              licValue = licValue.substring(1);
            }
          }
          int result = 0;
          if (licValue.indexOf(keyBegin) > -1) {
            result = 1;
          }
          if (result == 0) {
            result = LIC_VERSIG(edKey3, new byte[0], b, edKey);
            if (result != 0) {
              throw Messages.createException("LicenseException", "Invalid product key [code: {0} nodeid: {1}].", new Object[]{java.lang.Character.valueOf((char)(65 + result)), licStr});
            }
          }
          vKey += this.trimChars("a", "xset");
          sUrl = license + vKey;
        }
      } catch (Exception e) {
        System.out.println(Messages.format("Error validating user input: {0}", new Object[]{e.getMessage()}));
        System.out.println(Messages.format("Contact {0} for further help.", new Object[]{"support@vendor.example"}));
        return;
      }
    
      BufferedReader response = null;
      PrintWriter licWriter = null; 
      try {
        System.out.println();
        System.out.println("Downloading license data...");
        java.net.URL url = new java.net.URL(sUrl + this.trimChars("setup", "true"));
        response = new BufferedReader(new InputStreamReader(url.openStream()));
        // write the license data to the given writer or to the license file
        if (this.licenseWriter != null) {
          licWriter = new PrintWriter(this.licenseWriter);
        } else {
          licWriter = new PrintWriter(new FileWriter(licenseFile));
        }
        
        String inputLine = null;
        StringBuffer fileData = new StringBuffer();
        
        while ((inputLine = response.readLine()) != null) {
          licWriter.println(inputLine);
          fileData.append("\r\n" + inputLine);
        }
        System.out.println("Verifying license data...");
        if (fileData.length() > 0 && fileData.indexOf("REGEDIT4") == -1) {
          int i = 0;
          int c = fileData.charAt(i);
          while (c == '\r' || c == '\n' || c == '\t' || c == ' ')
            c = fileData.charAt(++i);
          int s = i;
          while (c != '\r' && c != '\n')
            c = fileData.charAt(++i);
          sUrl = fileData.substring(s, i);
          while (c == '\r' || c == '\n')
            c = fileData.charAt(++i);
          String info = fileData.substring(i);
          throw new Exception(info);
        }
          
      } catch (Exception e) {
        System.out.println(Messages.format("Error downloading license: {0}", new Object[]{e.getMessage()}));
        System.out.println(Messages.format("\r\nPlease try to activate manually by going to:"));
        System.out.println(sUrl);
        System.out.println(Messages.format("Contact {0} for further help.", new Object[]{"support@vendor.example"}));
        return;
      } finally {
        if (response != null) {
          try { response.close(); } catch (java.io.IOException eio) { }
        } 
        if (licWriter != null) {
          licWriter.flush();
          licWriter.close();
        } 
      }
      
      int[] errorCode = new int[1];
      boolean checkOnly = false;
      try {
        LicenseManager.clearLicenseCache();
        LicenseManager.checkMachineKey(product, null, errorCode, new String[1], checkOnly, new int[1]);
        System.out.println(Messages.format("License installation succeeded."));
      } catch (Exception e) {
        char code = (char) (65 + errorCode[0]);
        System.out.println(Messages.format("License verification failed [code: {0}]. Please try again.", java.lang.Character.valueOf(code)));
        System.out.println(Messages.format("Contact {0} for further help.", new Object[]{"support@vendor.example"}));
        if (licenseFile.exists())
          licenseFile.delete();
        return;
      }
    } finally {
      try {
        System.out.println();
        System.out.println("Press any key to exit...");
        responseReader.read();
      } catch (java.io.IOException e) {}
    }
  }
  
  private String trimChars(String val) throws IOException {
    System.out.print(val + ": ");
    return responseReader.readLine();
  }
  
  private String trimChars(String rape, String val) throws IOException {
    return "&" + rape + "=" + java.net.URLEncoder.encode(val, "UTF-8");
  }
  
}
