/*
 * Shows a logo screen, then either moves straight on to MainActivity or first asks the user to
 * accept a privacy policy. After a 3600 ms delay, show_PrivacyPolicy_First reads a stored flag. If
 * the flag is set, go_To_Game_Activity opens the game. Otherwise a dialog with two buttons is
 * shown: agreeing stores the flag and opens the game, and exiting sends the user to the home
 * screen and then ends the process. The logo delay, the dialog and the navigation are all queued
 * on the shared Main_Thread handler, so onDestroy can cancel them together.
 */
package com.garberix.tzsrjd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.garberix.tzsrjd.nearme.gamecenter.R;

public class FirstActivity extends Activity {

    /**
     * Created while the activity is constructed on the UI thread, so it runs its tasks on the main
     * looper. The exit timer inside the dialog is the one task in this class that uses a separate
     * Handler instead.
     */
    public Handler Main_Thread = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.hslogo_layout);
        System.out.println(">> ---FirstActivity--- >>");

        // The logo stays up for 3600 ms before the consent check. A user who has already agreed
        // therefore reaches MainActivity about 3600 + 1000 = 4600 ms after launch.
        Main_Thread.postDelayed(new Runnable() {

            @Override
            public void run() {

                show_PrivacyPolicy_First();

            }
        }, 3600);

    }

    // A rotated or closed screen drops its pending logo, dialog and navigation tasks; a new one
    // starts its own.
    @Override
    protected void onDestroy() {
        Main_Thread.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The method posts a task that in turn posts a 1000 ms delayed task, so navigation always
     * starts at least one main-loop pass plus one second after the call. This holds whether the
     * call comes from the flag check or from the agree button.
     */
    public void go_To_Game_Activity() {

        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                Main_Thread.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(FirstActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so pressing Back in
                        // the game does not return to the logo or dialog.
                        finish();
                    }
                }, 1000);

            }
        };
        Main_Thread.post(runnable);
    }

    public void show_PrivacyPolicy_First() {
        // This reads the same file and key that the agree button writes. It defaults to false, so
        // a first launch, or a launch after the app data is cleared, shows the dialog.
        SharedPreferences sharedPreferences = getSharedPreferences("HS_data", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("PrivacyPolicy", false)) {
            go_To_Game_Activity();
        } else {
            show_PrivacyPolicy_With_Two_Button();
        }
    }

    public void show_PrivacyPolicy_With_Two_Button() {

        // The dialog is built inside a task posted to Main_Thread, so it is created on the main
        // looper and is removed by onDestroy if the activity goes away first.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(FirstActivity.this);
                builder.setTitle("【隐私协议】");
                builder.setMessage(
                        "\n本游戏尊重并保护所有使用服务用户的个人隐私权。为满足相关法律法规政策及相关主管部门的要求和为了给您提供更准确、更有个性化的服务，本游戏会按照本隐私权政策的规定获取您的个人信息。但本游戏将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，本游戏不会将这些信息对外披露或向第三方提供。本游戏会不时更新本隐私权政策。您在同意本游戏服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于本游戏服务使用协议不可分割的一部分。\n\n\n"
                        + "1.适用范围\n\n"
                        + "a)为保障您正常使用本游戏的服务，维护游戏基础功能的正常运行，优化游戏产品性能，提升您的游戏体验并保障您的账号安全，本游戏会收集并记录的您的手机信息，包括但不限于您的设备名称、设备类型和版本、系统版本、网络类型、使用时间、使用时长、位置信息、软硬件特征信息等数据；\n\n"
                        + "\n"
                        + "2.隐私权限说明\n\n"
                        + "a)为了向您提供和持续优化定制化的服务或广告，本游戏将收集和处理以下的信息，并仅在上述目的范围内与广告合作伙伴共享;\n"
                        + "\n"
                        + "b)读取设备信息权限，为了评估游戏与您的设备之间的兼容性，以便提供顺畅的游戏服务，需要获取设备的信息，包括设备标识符、IMEI、MAC地址、机型、品牌、App包名、App版本号、设备分辨率及像素密度；\n"
                        + "\n"
                        + "c)读取网络信息权限，为了提供和优化服务或广告，需要获取网络信息，包括网络连接状态、接入网络的方式和类型、IP地址；\n"
                        + "\n"
                        + "d)读写外部存储权限:为确保您游戏安全以及账号的安全和保存玩家当前的游戏数据并存储，需要读写外部存储权限，包含修改/删除SD卡中的内容、读取SD卡上的内容权限；\n"
                        + "\n"
                        + "e)读取位置权限，为了实现广告内容精准多样化，需要授权所使用设备中的位置权限，包括精确位置和大概位置；\n"
                        + "\n"
                        + "f)读取录音权限：如果游戏有声控功能，则需要通过手机或耳机的麦克风录制声音。如无声控功能，则不会请求录音权限；\n"
                        + "\n"
                        + "g)除上述信息外，本游戏还会收集账号ID，以用来为您提供更加个性化的服务或广告，账号ID数据不会共享给广告合作伙伴；\n"
                        + "\n"
                        + "h)上述数据将会传输并保存至中华人民共和国境内的服务器，保存期限为2年，超出这一保留时间后将删除，但法律法规另有要求除外；\n"
                        + "\n"
                        + "g)如果您不同意我们采集上述信息，或不同意调用相关手机权限或功能，本游戏将无法正常运行。您可通过卸载或退出本游戏来终止数据收集及上传；\n"
                        + "\n"
                        + "\n"
                        + "3.第三方平台的SDK说明\n"
                        + "\n"
                        + "a)为提供游戏服务功能，游戏可能需要接入以下第三方平台的SDK，第三方平台SDK基于运营的需要将收集您的部分个人信息，第三方平台SDK信息如下：\n"
                        + "\n"
                        + "b)友盟统计SDK，为了统计和分析产品的使用，提供更好的优化加建议，需要获取设备信息，网络信息；\n"
                        + "\n"
                        + "c)渠道联运SDK，为了实现游戏安装、满足基础游戏服务功能、保证游戏正常运行，需要获取设备信息，网络信息，读写外部存储；\n"
                        + "\n"
                        + "d)渠道广告SDK，为了提供更准确、更有个性化的广告服务，需要设备信息，网络信息，位置信息，读写外部存储；\n"
                        + "\n"
                        + "e)加固SDK，为了防止本游戏被反编译、调试、破解、二次打包和内存截取，本游戏使用了加固服务，需要设备信息，设备标识符，网络信息，系统版本；\n"
                        + "\n"
                        + "f)游戏SDK，为了统计分析游戏的使用状况，并排查崩溃原因，减少崩溃情况，以不断改进优化产品，需要获取设备信息，网络信息；\n"
                        + "\n"
                        + "\n"
                        + "4.个人信息说明\n"
                        + "\n"
                        + "a)本游戏不会将您的信息披露给不受信任的第三方；\n"
                        + "\n"
                        + "b)根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；\n"
                        + "\n"
                        + "c)如您出现违反中国有关法律、法规或者相关规则的情况，需要向第三方披露；\n"
                        + "\n"
                        + "\n"
                        + "5.个人信息安全\n"
                        + "\n"
                        + "a)如果在使用本游戏网络服务进行网上交易时，您不可避免的要向交易对方或潜在的交易对方披露自己的个人信息，如联络方式或者邮政地址。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，请您立即联络本游戏客服，以便本游戏采取相应措施；\n"
                        + "\n"
                        + "\n"
                        + "6.个人信息的访问与更正\n"
                        + "\n"
                        + "a) 除法律法规另有规定之外，您有权行使数据访问权。当您发现我们处理关于您的个人信息有错误或者您有其他修改、补充需求时，您也有权要求或自行予以更正，您可以访问相关产品/服务或者联系客服，我们会尽快给您回复和修改；\n"
                        + "\n"
                        + "\n"
                        + "7.个人信息的删除\n"
                        + "\n"
                        + "a)在以下情形中，您可以向提出删除个人信息的请求：\n"
                        + "\n"
                        + "b)如果处理个人信息的行为违反相关的法律法规；\n"
                        + "\n"
                        + "c)如果收集、使用您的个人信息，却未征得您的同意；\n"
                        + "\n"
                        + "d)如果您不再使用的产品及/或服务，或者您注销了相关账号；\n"
                        + "\n"
                        + "e)若决定响应您的删除请求，还将同时通知从获得您的个人信息的实体，要求其及时删除，除非法律法规另有规定或这些实体已获得您的独立授权，您可以访问相关产品/服务或者联系客服，我们会尽快给您回复和删除；\n"
                        + "\n"
                        + "\n"
                        + "8.投诉举报与建议\n\n"
                        + "如果您有任何疑问，麻烦及时和我们联系，我们会在15天以内给您答复。\n\n"
                        + "联系邮箱 : support@mail.example\n\n\n2020年10月12日");
                // With cancel turned off, Back and outside touches cannot dismiss the dialog. The
                // only ways out are the two buttons.
                builder.setCancelable(false);

                // The positive button is labelled as leaving the game. It does not write the
                // consent flag, so the dialog appears again on the next launch.
                builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Runnable homeRunnable = new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                // FLAG_ACTIVITY_NEW_TASK puts the launcher in front as its own
                                // task instead of stacking it on this one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                startActivity(intent);

                                // This timer belongs to a new Handler, not Main_Thread, so
                                // onDestroy does not cancel it. After 300 ms, System.exit(0) ends
                                // the whole process even if the launcher has already covered this
                                // activity.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        System.exit(0);
                                        finish();

                                    }
                                }, 300);

                            }
                        };
                        Main_Thread.post(homeRunnable);

                    }
                });
                // The negative button is the agree choice. Only this path sets the flag that lets
                // later launches skip the dialog.
                builder.setNegativeButton("同意进入", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = getSharedPreferences("HS_data", MODE_PRIVATE)
                                .edit();
                        editor.putBoolean("PrivacyPolicy", true);
                        // commit writes synchronously, so the flag is on disk before navigation is
                        // queued. It is therefore not lost if the process dies during the
                        // following one-second delay.
                        editor.commit();

                        go_To_Game_Activity();

                    }
                });
                builder.show();

            }
        };
        Main_Thread.post(runnable);
    }

    // Home and Back are swallowed so the splash/privacy screen cannot be left this way.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks these keys as handled. Every other key goes on to the default
        // Activity handling.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
