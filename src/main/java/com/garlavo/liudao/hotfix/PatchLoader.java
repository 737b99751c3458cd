/*
 * Supplies a single hot-fix patch to the Robust patch loader and prepares its file. fetchPatchList
 * describes the patch, stored in the app's private "patch" directory under a file named by the
 * expected MD5. ensurePatchExist downloads that file only when it is absent, and verifyPatch
 * hashes the stored file, copying it to a fixed cache path and accepting it only on a match. The
 * name, MD5 and URL given to the constructor are the state all three rely on. Every method first
 * offers the call to PatchProxy and returns the redirected result when one is supported.
 */
package com.garlavo.liudao.hotfix;

import android.content.Context;
import android.util.Log;

import com.baidu.idl.face.platform.utils.FileUtils;
import com.garlavo.liudao.http.DownloadServiceFactory;
import com.renvafen.utils.StringUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.Patch;
import com.meituan.robust.PatchManipulate;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.meituan.robust.RobustApkHashUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class PatchLoader extends PatchManipulate {

    /**
     * Redirect consulted by PatchProxy at the top of every method here; when it does not handle a
     * call, the method's own body runs.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private String md5;
    private String patchName;
    private String downloadUrl;

    public PatchLoader(String name, String md5, String url) {
        this.patchName = name;
        this.md5 = md5;
        this.downloadUrl = url;
    }

    @Override
    public List<Patch> fetchPatchList(Context context) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 2493, new Class[]{Context.class}, List.class);
        if (patchProxyResult.isSupported) {
            return (List) patchProxyResult.result;
        } else {
            // The APK hash is only logged; nothing here compares it with the patch.
            String robustApkHashNew = RobustApkHashUtils.readRobustApkHash(context);
            Log.w("robust", "robustApkHash :" + robustApkHashNew);
            File patchDir = context.getDir("patch", Context.MODE_PRIVATE);
            if (!patchDir.exists()) {
                patchDir.mkdirs();
            }
            Patch patch = new Patch();
            patch.setName(patchName);
            patch.setMd5(md5);
            // Naming the file by MD5 means a patch with a new MD5 lands in a new file and gets
            // downloaded, while an existing file with the same MD5 is reused without downloading.
            patch.setLocalPath(patchDir.getPath() + File.separator + md5);
            patch.setPatchesInfoImplClassFullName("com.garlavo.liudao.patch.PatchesInfoImpl");
            List<Patch> patches = new ArrayList<>();
            patches.add(patch); // 如果不为空，将会执行补丁
            return patches;
        }
    }

    @Override
    public boolean verifyPatch(Context context, Patch patch) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{context, patch}, this, changeQuickRedirect, false, 2494, new Class[]{Context.class, Patch.class}, Boolean.TYPE);

        if (patchProxyResult.isSupported) {
            return (Boolean) patchProxyResult.result;
        } else {
            // This path is the same for every patch, so each accepted patch is copied to the same
            // place.
            String tempPatchDir = context.getCacheDir() + File.separator + "robust" + File.separator + "patch";
            patch.setTempPath(tempPatchDir);

            String localPath = patch.getLocalPath();
            // computeMd5 returns null when the file is missing or cannot be read.
            String md5New = computeMd5(new File(localPath));
            //校验本地补丁md5，保证文件未被修改
            if (StringUtils.isEqual(md5New, md5)) {
                FileUtils.copyFile(patch.getLocalPath(), patch.getTempPath());
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean ensurePatchExist(Patch patch) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{patch}, this, changeQuickRedirect, false, 2495, new Class[]{Patch.class}, Boolean.TYPE);

        if (patchProxyResult.isSupported) {
            return (Boolean) patchProxyResult.result;
        } else {
            String localPath = patch.getLocalPath();
            //文件不存在就下载补丁
            File file = new File(localPath);
            // A file left by a failed, partial download still counts as present here, so it is not
            // downloaded again and only verifyPatch's MD5 check rejects it.
            boolean needDownload = !file.exists();
            if (needDownload) {
                return downloadPatch(file);
            } else {
                return true;
            }
        }
    }


    /*
     *  下载补丁
     *  @return 返回下载是否成功
     */
    private boolean downloadPatch(File file) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{file}, this, changeQuickRedirect, false, 2496, new Class[]{File.class}, Boolean.TYPE);

        if (patchProxyResult.isSupported) {
            return (Boolean) patchProxyResult.result;
        } else {
            // The request runs synchronously with execute(), so this blocks the calling thread
            // until the whole body is written.
            Call<ResponseBody> call = DownloadServiceFactory.create2(null).download(downloadUrl);
            try {
                Response<ResponseBody> response = call.execute();
                // For an unsuccessful response Retrofit's body() is null, so this throws, is
                // caught below and the method reports false.
                InputStream is = response.body().byteStream();
                OutputStream out = new FileOutputStream(file);
                InputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                while (true) {
                    int i = bis.read(buffer);
                    if (i == -1) {
                        break;
                    }
                    out.write(buffer, 0, i);
                    out.flush();
                }
                out.close();
                bis.close();
                is.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when an exception was caught; bytes written before it stay in the file.
            return false;
        }
    }

    private static String computeMd5(File file) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{file}, null, changeQuickRedirect, true, 2497, new Class[]{File.class}, String.class);
        if (patchProxyResult.isSupported) {
            return (String) patchProxyResult.result;
        } else if (file.isFile() || file.exists()) {
            // Reads in 1024-byte chunks so memory use stays fixed whatever the patch size.
            byte[] buffer = new byte[1024];
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            try {
                FileInputStream in = new FileInputStream(file);
                int len;
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Signum 1 makes the digest a non-negative number, and %032x pads it with leading
            // zeros to 32 lowercase hex digits, so a digest starting with byte 0x0a renders as
            // "0a..." rather than losing the zero.
            String format = String.format("%1$032x", new BigInteger(1, digest.digest()));
            return format;
        } else {
            return null;
        }
    }
}
