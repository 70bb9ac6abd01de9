package com.galvivo.v1.base;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 리소스(assets, /res/*) 등 안드로이드 관련 I/O 기능을 제공하는 클래스
 */
public class Resource {

    /**
     * 애니메이션 아이디를 얻는다.
     *
     * @param context 안드로이드 컨텍스트
     * @param idname  애니메이션 리소스 접근명
     * @return 애니메이션 아이디
     */
    public static int getAnimId(Context context, String idname) {
        // getIdentifier returns 0 when no resource matches, and the other id getters behave the
        // same way.
        return context.getResources().getIdentifier(idname, "anim", context.getPackageName());
    }

    public static int getColor(@NonNull Context context, String idname) {
        int colorId = Resource.getColorId(context, idname);
        // An unknown name gives id 0, which getColor rejects by throwing
        // Resources.NotFoundException.
        return context.getResources().getColor(colorId);
    }

    /**
     * 색상 아이디를 얻는다.
     *
     * @param context 안드로이드 컨텍스트
     * @param idname  색상 리소스 접근명
     * @return 색상 아이디
     */
    public static int getColorId(@NonNull Context context, String idname) {
        return context.getResources().getIdentifier(idname, "color", context.getPackageName());
    }

    /**
     * 드로어블 아이디를 얻는다.
     *
     * @param context 안드로이드 컨텍스트
     * @param idname  드로어블 리소스 접근명
     * @return 드로어블 아이디
     */
    public static int getDrawableId(Context context, String idname) {
        return context.getResources().getIdentifier(idname, "drawable", context.getPackageName());
    }

    /**
     * 레이아웃 아이디를 얻는다.
     *
     * @param context 안드로이드 컨텍스트
     * @param idname  레이아웃 리소스 접근명
     * @return 레이아웃 아이디
     */
    public static int getLayoutId(Context context, String idname) {
        return context.getResources().getIdentifier(idname, "layout", context.getPackageName());
    }

    /**
     * 문자열 리소스 아이디를 얻는다.
     *
     * @param context 안드로이드 컨텍스트
     * @param idname  문자열 리소스 접근명
     * @return 문자열 아이디
     */
    public static int getStringId(Context context, String idname) {
        return context.getResources().getIdentifier(idname, "string", context.getPackageName());
    }

    /**
     * 문자열을 얻는다.
     *
     * @param context 안드로이드 컨텍스트
     * @param idname  문자열 리소스 접근명
     * @return 문자열
     */
    public static String getString(Context context, String idname) {
        int id = Resource.getStringId(context, idname);
        // Returns null for an unknown name instead of letting getString throw on id 0.
        if (id <= 0)
            return null;

        return context.getResources().getString(id);
    }

    /**
     * 문자열을 얻는다.
     *
     * @param context 안드로이드 컨텍스트
     * @param idname  문자열 리소스 접근명
     * @param args    문자열 formatter 에 왑할 데이터들
     * @return 문자열
     */
    public static String getString(Context context, String idname, Object... args) {
        int id = Resource.getStringId(context, idname);
        if (id <= 0)
            return null;

        return context.getResources().getString(id, args);
    }

    /**
     * 안드로이드 내부 파일시스템(files 디렉토리)에 해당하는 파일이 존재하는지 확인
     *
     * @param filePath : files 디렉토리 하위의 파일 경로
     * @return 파일이 없는 경우 false 리턴. 같은 이름의 파일이 디렉토리로 존재해도 false 리턴
     */
    public static Boolean isExistFile(Context context, String filePath) {
        // The path is resolved relative to the app's private files directory.
        File file = new File(context.getFilesDir(), filePath);

        if (file.exists() == true && file.isDirectory() == false) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * /res/raw/* 파일에 해당하는 InputStream 을 얻는다.
     *
     * @param context 안드로이드 컨텍스트
     * @param filename        파일이름 (확장자 포함)
     * @return InputStream
     */
    public static InputStream openRawResource(Context context, String filename) {
        return openRawResource(context, filename, "raw");
    }

    public static InputStream openRawResource(Context context, String filename, String folder) {
        // The filename is a resource entry name without an extension, because getIdentifier
        // matches by name.
        int resId = context.getResources().getIdentifier(filename, folder, context.getPackageName());
        if (resId <= 0) {
            return null;
        }
        return context.getResources().openRawResource(resId);
    }

    /**
     * input stream 으로부터 파일을 읽는다.
     *
     * @param in : 읽을 데이터의 InputStream
     * @return 읽은 내용, 실패 시 null
     */
    public static String readFile(InputStream in) {
        // Reads the stream to its end and always closes it, even on failure.
        if (in == null) {
            return null;
        }

        StringBuffer buf = new StringBuffer();
        byte[] buffer = new byte[8192];
        int readed;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((readed = in.read(buffer)) >= 0) {
                // The chunks are collected as bytes and decoded once with the default charset, so
                // a multi-byte character split across the 8192-byte boundary stays intact.
                bytes.write(buffer, 0, readed);
            }
            buf.append(new String(bytes.toByteArray()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                }
            }
        }
        return buf.toString();
    }

    /**
     * assets 하부 디렉토리로부터 파일을 읽는다.
     *
     * @param fileName : assets 디렉토리의 파일 경로
     * @return 파일의 전체 내용, 실패 시 null
     */
    public static String readFileFromAssets(Context context, String fileName) {

        InputStream json = null;

        try {
            byte[] buffer = new byte[8192];
            int readed;
            json = context.getAssets().open(fileName);
            StringBuffer buf = new StringBuffer();
            // As in readFile, the bytes are collected and decoded once, so multi-byte text stays
            // intact across buffer boundaries.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((readed = json.read(buffer)) >= 0) {
                bytes.write(buffer, 0, readed);
            }
            buf.append(new String(bytes.toByteArray()));
            json.close();
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (json != null) {
                try {
                    json.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * InputStream 으로부터 읽어온 내용을 JSON 형식으로 반환해 준다.
     *
     * @param in : 입력 스트림
     * @return : 결과
     */
    public static JSONObject readXmlToJSON(InputStream in) {

        JSONObject root = null;

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            SAXJsonParser xmlHandler = new SAXJsonParser();

            // Any parse or setup error, including the fatalError rethrow, makes this method return
            // null rather than a partial tree.
            sp.parse(in, xmlHandler);

            root = xmlHandler.getJson();

        } catch (Exception e) {
            root = null;
        }

        return root;
    }

    /**
     * 안드로이드 내부 파일시스템(files 디렉토리)에 해당하는 파일 읽기
     *
     * @param file : files 디렉토리 하위의 파일 경로
     * @return 파일이 없는 경우 null 리턴. 같은 이름의 파일이 디렉토리로 존재해도 null 리턴
     */
    public static String readFile(File file) {

        // A directory passes this check but fails when it is opened, and the method then returns
        // null from the catch path.
        if (file.exists() == false) {
            return null;
        }

        StringBuffer ret = new StringBuffer();
        FileInputStream in = null;
        byte[] buffer = new byte[8192];
        int readed;

        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((readed = in.read(buffer)) >= 0) {
                bytes.write(buffer, 0, readed);
            }
            ret.append(new String(bytes.toByteArray()));
            return ret.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                }
            }
        }
        return null;
    }

    /**
     * 어플 실행시 안드로이드 설정 locale 을 변경한다.
     *
     * @param context 컨텍스트
     * @param locale  지역정보
     */
    public static void updateLocale(Context context, Locale locale) {
        // The current configuration is copied so that only the locale changes. Passing null
        // metrics keeps the existing display metrics.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.locale = locale;
        context.getResources().updateConfiguration(config, null);
    }

    /**
     * 파일쓰기
     *
     * @param file : files 디렉토리의 파일
     * @param data : 파일 데이터
     */
    public static Boolean writeFile(File file, String data) {
        FileOutputStream out = null;
        OutputStreamWriter writer = null;
        try {
            out = new FileOutputStream(file);
            // Written as UTF-8, but readFile decodes with the platform default charset. The two
            // match only where UTF-8 is the default, as on Android.
            writer = new OutputStreamWriter(out, "UTF-8");
            writer.write(data);
            writer.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the FileOutputStream without closing the writer is enough here, because the
            // writer was flushed before returning true.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e2) {
                }
            }
        }
        return false;
    }

    /**
     * xml 의 데이터을 json poarsing 해준다.
     */
    public static class SAXJsonParser extends DefaultHandler {

        public static final String TEXTKEY = "_text";

        public JSONObject result;
        public List<JSONObject> stack;

        public String attributeName(String name) {
            return "@" + name;
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Index 0 is the top of the stack, meaning the element currently open. Text may arrive
            // in several chunks, so the chunks are concatenated.
            JSONObject obj = this.stack.get(0);

            try {
                // Grab the current JSONObject
                String key = TEXTKEY;
                String val = (obj.has(key) ? obj.getString(key) : "");
                val += new String(ch, start, length);
                obj.put(key, val);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void endDocument() throws SAXException {
            // After all elements close, only the root holder pushed in startDocument remains on
            // the stack.
            this.result = this.stack.remove(0);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // An element that holds only text collapses to its trimmed string. For example,
            // <a>x</a> becomes "a":"x", while <a id="1"> x </a> becomes {"@id":"1","_text":"x"}.
            JSONObject obj = this.stack.remove(0);
            Object value = obj;

            try {

                if (obj.has(TEXTKEY)) {
                    // If we only have TEXTKEY, then just set the value to TEXTVALUE.
                    String val = obj.getString(TEXTKEY);
                    val = val.trim();
                    if (obj.length() == 1) {
                        value = val;
                    } else if (val == null || val.length() == 0) {
                        obj.remove(TEXTKEY);
                    }
                }

                // Get the parent, and do stuff based on whether we already have this key in the parent.
                JSONObject parent = this.stack.get(0);
                if (!parent.has(localName)) {
                    // We don't have this key, add it.
                    parent.put(localName, value);
                } else {
                    Object pval = parent.get(localName);
                    if (pval instanceof JSONArray) {
                        // The parent's key is a JSONArray, so just add it to the array.
                        ((JSONArray) pval).put(value);
                    } else {
                        // Create a new JSONArray, add the current and new values to it.
                        parent.put(localName, new JSONArray());
                        parent.getJSONArray(localName).put(pval);
                        parent.getJSONArray(localName).put(value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void error(SAXParseException e) throws SAXException {
            System.err.println("error  e=" + e.getMessage());
        }

        @Override
        public void fatalError(SAXParseException e) throws SAXException {
            System.err.println("fatalError  e=" + e.getMessage());
            throw e;
        }

        public JSONObject getJson() {
            return this.result;
        }

        @Override
        public void startDocument() throws SAXException {
            this.stack = new ArrayList<JSONObject>();
            this.stack.add(0, new JSONObject());
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
            // Create top for element.
            JSONObject obj = new JSONObject();
            for (int i = 0; i < a.getLength(); i++) {

                // The local name is used with namespace awareness on, so prefixes are dropped, and
                // "a:x" and "b:x" collide.
                String key = attributeName(a.getLocalName(i));
                String val = a.getValue(i);
                try {
                    obj.put(key, val);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.stack.add(0, obj);
        }

        @Override
        public void warning(SAXParseException e) throws SAXException {
            System.out.println("warning  e=" + e.getMessage());
        }
    }
}
