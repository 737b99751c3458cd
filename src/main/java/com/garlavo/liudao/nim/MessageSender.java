/*
 * Builds NIM messages of several kinds for one session and sends each one down a single path,
 * sendMessage2. That path either sends the message through the NIM message service or stores it in
 * the local message store and then posts a copy to the app server. There is one shared instance,
 * and each getInstance call overwrites its session type and id, so a send goes to whatever session
 * the latest getInstance call set. The saveLocally flag, set on its own, picks the path for every
 * later send until it changes. Most methods first ask PatchProxy whether a replacement is
 * registered and, if one is, dispatch to it instead of running the body.
 */
package com.garlavo.liudao.nim;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;

import com.garlavo.liudao.base.RxBus;
import com.garlavo.liudao.event.MessageEntry;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.ImUserModel;
import com.renvafen.utils.GsonUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.messageutil.MessageHelper;
import com.netease.nimui.messageutil.UserInfoCache;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

public class MessageSender {
    /**
     * Hook that each PatchProxy.isSupport check reads. When a check reports support, the call goes
     * through PatchProxy.accessDispatch or accessDispatchVoid instead of the body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The session type and id are read by every builder call in the send methods and are written
     * only by getInstance.
     */
    private SessionTypeEnum sessionType;
    private String sessionId;
    private static MessageSender instance;
    /**
     * When true, sendMessage2 saves and uploads messages instead of sending them through the NIM
     * service. It starts false and, because the instance is shared, stays set across getInstance
     * calls.
     */
    private boolean saveLocally;

    /**
     * Returns the shared sender after pointing it at the given session. The lock covers both
     * creation and the two field writes, so type and id change together. Example: after
     * getInstance for session A, a second getInstance for session B from elsewhere makes a later
     * sendText on the first reference go to B.
     */
    public static MessageSender getInstance(SessionTypeEnum sessionType1, String sessionId1) {
        if(PatchProxy.isSupport(new Object[]{sessionType1, sessionId1}, (Object)null, changeQuickRedirect, true, 2445, new Class[]{SessionTypeEnum.class, String.class}, MessageSender.class)) {
            return (MessageSender)PatchProxy.accessDispatch(new Object[]{sessionType1, sessionId1}, (Object)null, changeQuickRedirect, true, 2445, new Class[]{SessionTypeEnum.class, String.class}, MessageSender.class);
        } else {
            synchronized(MessageSender.class) {
                if(instance == null) {
                    instance = new MessageSender();
                }

                instance.sessionType = sessionType1;
                instance.sessionId = sessionId1;
            }

            return instance;
        }
    }

    /**
     * Every typed send method funnels through here and always passes resend false. On the service
     * path the message is therefore also announced on RxBus.
     */
    private void sendAndRecord(IMMessage message) {
        if(PatchProxy.isSupport(new Object[]{message}, this, changeQuickRedirect, false, 2457, new Class[]{IMMessage.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{message}, this, changeQuickRedirect, false, 2457, new Class[]{IMMessage.class}, Void.TYPE);
        } else {
            this.sendMessage2(message, false);
        }
    }

    /**
     * Posts a copy of the message to the app server through ImUserModel.saveImRecord. It sends the
     * sender account, session id, time, upper-cased type name, content, attachment string and the
     * remote extension as JSON. The work runs on the io scheduler and is observed on the main
     * thread, and both result handlers are empty.
     */
    @SuppressLint("CheckResult")
    private void uploadMessage(IMMessage message) {
        if(PatchProxy.isSupport(new Object[]{message}, this, changeQuickRedirect, false, 2459, new Class[]{IMMessage.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{message}, this, changeQuickRedirect, false, 2459, new Class[]{IMMessage.class}, Void.TYPE);
        } else {
            ImUserModel model = new ImUserModel();
            // The type name is upper-cased, so an enum constant named text is sent as TEXT. A
            // missing remote extension is sent as null, not as the JSON text for null.
            Observable<HttpResult<Object>> observable = model.saveImRecord(message.getFromAccount(), message.getSessionId(), message.getTime(), message.getMsgType().name().toUpperCase(), message.getContent(), message.getAttachStr(), message.getRemoteExtension() == null?null: GsonUtil.getGson().toJson(message.getRemoteExtension()));
            // If saveImRecord returns null, nothing is subscribed and no upload happens.
            if(observable != null) {
                observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ResultObserver<Object>() {
                    @Override
                    public void onSuccess(@Nullable Object o) {
                    }

                    @Override
                    public void onFailure(@Nullable String s) {
                    }
                });
            }

        }
    }

    /**
     * Builds a location message for the current session from the coordinates and address text,
     * then sends it through sendAndRecord.
     */
    public void sendLocation(double latitude, double longitude, String address) {
        if(PatchProxy.isSupport(new Object[]{new Double(latitude), new Double(longitude), address}, this, changeQuickRedirect, false, 2453, new Class[]{Double.TYPE, Double.TYPE, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Double(latitude), new Double(longitude), address}, this, changeQuickRedirect, false, 2453, new Class[]{Double.TYPE, Double.TYPE, String.class}, Void.TYPE);
        } else {
            IMMessage message = MessageBuilder.createLocationMessage(this.sessionId, this.sessionType, latitude, longitude, address);
            this.sendAndRecord(message);
        }
    }

    /**
     * Wraps the caller's attachment in a custom message for the current session and sends it
     * through sendAndRecord.
     */
    public void sendCustomMessage(MsgAttachment attachment) {
        if(PatchProxy.isSupport(new Object[]{attachment}, this, changeQuickRedirect, false, 2456, new Class[]{MsgAttachment.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{attachment}, this, changeQuickRedirect, false, 2456, new Class[]{MsgAttachment.class}, Void.TYPE);
        } else {
            IMMessage imMessage = MessageBuilder.createCustomMessage(sessionId, sessionType, attachment);

            this.sendAndRecord(imMessage);
        }
    }

    /**
     * Central send step. With saveLocally off, the message goes to the NIM service with the given
     * resend flag, and a first send is posted on RxBus right away, before the service callback
     * runs. With saveLocally on, the service never sends it; the message is marked successful,
     * stored locally, and uploaded only if the store reports 200.
     */
    public void sendMessage2(IMMessage message, boolean resend) {
        if(PatchProxy.isSupport(new Object[]{message, new Byte(resend?(byte)1:(byte)0)}, this, changeQuickRedirect, false, 2458, new Class[]{IMMessage.class, Boolean.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{message, new Byte(resend?(byte)1:(byte)0)}, this, changeQuickRedirect, false, 2458, new Class[]{IMMessage.class, Boolean.TYPE}, Void.TYPE);
        } else {
            if(message == null) {
                return;
            }

            if(this.saveLocally) {
                // Store the message locally as sent, without counting it as unread, then record it on the server
                message.setStatus(MsgStatusEnum.success);
                // Turning off enableUnreadCount keeps the stored message out of the unread count.
                // This new config replaces whatever config the message carried before.
                CustomMessageConfig config = new CustomMessageConfig();
                config.enableUnreadCount = false;
                message.setConfig(config);
                // The message's own time is passed as the save time, and true is passed as the
                // second argument.
                NIMClient.getService(MsgService.class).saveMessageToLocalEx(message, true, message.getTime()).setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        // Forwards to onSaveResult, which has its own PatchProxy check, so the
                        // outer callback and the handling step can each be replaced on their own.
                        if(PatchProxy.isSupport(new Object[]{new Integer(code), result, exception}, this, changeQuickRedirect, false, 2462, new Class[]{Integer.TYPE, Object.class, Throwable.class}, Void.TYPE)) {
                            PatchProxy.accessDispatchVoid(new Object[]{new Integer(code), result, exception}, this, changeQuickRedirect, false, 2462, new Class[]{Integer.TYPE, Object.class, Throwable.class}, Void.TYPE);
                        } else {
                            this.onSaveResult(code, (Void)result, exception);
                        }

                    }

                    public void onSaveResult(int code, Void result, Throwable exception) {
                        if(PatchProxy.isSupport(new Object[]{new Integer(code), result, exception}, this, changeQuickRedirect, false, 2461, new Class[]{Integer.TYPE, Void.class, Throwable.class}, Void.TYPE)) {
                            PatchProxy.accessDispatchVoid(new Object[]{new Integer(code), result, exception}, this, changeQuickRedirect, false, 2461, new Class[]{Integer.TYPE, Void.class, Throwable.class}, Void.TYPE);
                        } else {
                            // Only code 200 triggers the upload. With any other code the message
                            // stays stored locally but is never posted to the server.
                            if(code == 200) {
                                MessageSender.this.uploadMessage(message);
                            }

                        }
                    }
                });
            } else {
                // The resend flag is passed straight through to the service. Calls that come from
                // sendAndRecord always pass false.
                NIMSDK.getMsgService().sendMessage(message, resend).setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        // Forwards to onSendResult, which has its own PatchProxy check, as on the
                        // save path.
                        if(PatchProxy.isSupport(new Object[]{new Integer(code), result, exception}, this, changeQuickRedirect, false, 2464, new Class[]{Integer.TYPE, Object.class, Throwable.class}, Void.TYPE)) {
                            PatchProxy.accessDispatchVoid(new Object[]{new Integer(code), result, exception}, this, changeQuickRedirect, false, 2464, new Class[]{Integer.TYPE, Object.class, Throwable.class}, Void.TYPE);
                        } else {
                            this.onSendResult(code, (Void)result, exception);
                        }

                    }

                    public void onSendResult(int code, Void result, Throwable exception) {
                        if(PatchProxy.isSupport(new Object[]{new Integer(code), result, exception}, this, changeQuickRedirect, false, 2463, new Class[]{Integer.TYPE, Void.class, Throwable.class}, Void.TYPE)) {
                            PatchProxy.accessDispatchVoid(new Object[]{new Integer(code), result, exception}, this, changeQuickRedirect, false, 2463, new Class[]{Integer.TYPE, Void.class, Throwable.class}, Void.TYPE);
                        } else {
                            // A 200 result clears the cached string value for this session. The
                            // callback reads the session from the message itself, so a later
                            // getInstance switching the shared instance does not affect it.
                            if(code == 200) {
                                UserInfoCache.removeStringValue(message.getSessionId());
                            } else if(code == 7101) {
                                // The receiver has blacklisted the sender
                                MessageHelper.createTipMessage(message.getSessionId(), message.getSessionType(), "你已被对方拉黑，消息发送失败");
                            }

                        }
                    }
                });
                // Resends skip the RxBus post, so listeners see a MessageEntry only for the first
                // send of a message.
                if(!resend) {
                    MessageEntry entry = new MessageEntry();
                    entry.message = message;
                    RxBus.getInstance().post(entry);
                }

            }
        }
    }

    /**
     * Delegates with a null map, so the message gets no remote extension.
     */
    public void sendVideo(File file, long duration, int width, int height, String extension) {
        if(PatchProxy.isSupport(new Object[]{file, new Long(duration), new Integer(width), new Integer(height), extension}, this, changeQuickRedirect, false, 2451, new Class[]{File.class, Long.TYPE, Integer.TYPE, Integer.TYPE, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{file, new Long(duration), new Integer(width), new Integer(height), extension}, this, changeQuickRedirect, false, 2451, new Class[]{File.class, Long.TYPE, Integer.TYPE, Integer.TYPE, String.class}, Void.TYPE);
        } else {
            this.sendVideo(file, duration, width, height, extension, (Map)null);
        }

    }

    /**
     * Builds a video message from the file, duration, width, height and extension text. A non-null
     * map becomes the remote extension, which uploadMessage later turns into JSON.
     */
    public void sendVideo(File file, long duration, int width, int height, String extension, Map<String, Object> extensionMap) {
        if(PatchProxy.isSupport(new Object[]{file, new Long(duration), new Integer(width), new Integer(height), extension, extensionMap}, this, changeQuickRedirect, false, 2452, new Class[]{File.class, Long.TYPE, Integer.TYPE, Integer.TYPE, String.class, Map.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{file, new Long(duration), new Integer(width), new Integer(height), extension, extensionMap}, this, changeQuickRedirect, false, 2452, new Class[]{File.class, Long.TYPE, Integer.TYPE, Integer.TYPE, String.class, Map.class}, Void.TYPE);
        } else {
            IMMessage message = MessageBuilder.createVideoMessage(this.sessionId, this.sessionType, file, duration, width, height, extension);
            if(extensionMap != null) {
                message.setRemoteExtension(extensionMap);
            }

            this.sendAndRecord(message);
        }

    }

    /**
     * Delegates with a null map, so the text message gets no remote extension.
     */
    public void sendText(String content) {
        if(PatchProxy.isSupport(new Object[]{content}, this, changeQuickRedirect, false, 2446, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{content}, this, changeQuickRedirect, false, 2446, new Class[]{String.class}, Void.TYPE);
        } else {
            this.sendText(content, (Map)null);
        }

    }

    /**
     * Delegates with a null map, so the audio message gets no remote extension.
     */
    public void sendAudio(String path, long duration) {
        if(PatchProxy.isSupport(new Object[]{path, new Long(duration)}, this, changeQuickRedirect, false, 2454, new Class[]{String.class, Long.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{path, new Long(duration)}, this, changeQuickRedirect, false, 2454, new Class[]{String.class, Long.TYPE}, Void.TYPE);
        } else {
            this.sendAudio(path, duration, (Map)null);
        }

    }

    /**
     * Wraps the path in a File for the builder; the path itself is not checked here. A non-null
     * map becomes the message's remote extension.
     */
    public void sendAudio(String path, long duration, Map<String, Object> remoteExtension) {
        if(PatchProxy.isSupport(new Object[]{path, new Long(duration), remoteExtension}, this, changeQuickRedirect, false, 2455, new Class[]{String.class, Long.TYPE, Map.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{path, new Long(duration), remoteExtension}, this, changeQuickRedirect, false, 2455, new Class[]{String.class, Long.TYPE, Map.class}, Void.TYPE);
        } else {
            IMMessage message = MessageBuilder.createAudioMessage(this.sessionId, this.sessionType, new File(path), duration);
            if(remoteExtension != null) {
                message.setRemoteExtension(remoteExtension);
            }

            this.sendAndRecord(message);
        }

    }

    /**
     * Builds a text message for the current session; a non-null map becomes its remote extension
     * before the message goes to sendAndRecord.
     */
    public void sendText(String content, Map<String, Object> extensionMap) {
        if(PatchProxy.isSupport(new Object[]{content, extensionMap}, this, changeQuickRedirect, false, 2447, new Class[]{String.class, Map.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{content, extensionMap}, this, changeQuickRedirect, false, 2447, new Class[]{String.class, Map.class}, Void.TYPE);
        } else {
            IMMessage message = MessageBuilder.createTextMessage(this.sessionId, this.sessionType, content);
            if(extensionMap != null) {
                message.setRemoteExtension(extensionMap);
            }

            this.sendAndRecord(message);
        }

    }

    /**
     * Unlike the send methods, this has no PatchProxy check. The flag covers every later send on
     * the shared instance, whichever session it points at.
     */
    public void setSaveLocally(boolean saveLocally) {
        this.saveLocally = saveLocally;
    }

    /**
     * The builder takes no text, so the tip content is set after creation, and the tip then takes
     * the same path as other messages.
     */
    public void sendTip(String tip) {
        if(PatchProxy.isSupport(new Object[]{tip}, this, changeQuickRedirect, false, 2448, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{tip}, this, changeQuickRedirect, false, 2448, new Class[]{String.class}, Void.TYPE);
        } else {
            IMMessage message = MessageBuilder.createTipMessage(this.sessionId, this.sessionType);
            message.setContent(tip);
            this.sendAndRecord(message);
        }

    }

    /**
     * Wraps the path in a File for an image message; a non-null map becomes the remote extension
     * before sending.
     */
    public void sendImage(String path, Map<String, Object> extensionMap) {
        if(PatchProxy.isSupport(new Object[]{path, extensionMap}, this, changeQuickRedirect, false, 2450, new Class[]{String.class, Map.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{path, extensionMap}, this, changeQuickRedirect, false, 2450, new Class[]{String.class, Map.class}, Void.TYPE);
        } else {
            IMMessage message = MessageBuilder.createImageMessage(this.sessionId, this.sessionType, new File(path));
            if(extensionMap != null) {
                message.setRemoteExtension(extensionMap);
            }

            this.sendAndRecord(message);
        }

    }

    /**
     * Delegates with a null map, so the image message gets no remote extension.
     */
    public void sendImage(String path) {
        if(PatchProxy.isSupport(new Object[]{path}, this, changeQuickRedirect, false, 2449, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{path}, this, changeQuickRedirect, false, 2449, new Class[]{String.class}, Void.TYPE);
        } else {
            this.sendImage(path, (Map)null);
        }

    }
}
