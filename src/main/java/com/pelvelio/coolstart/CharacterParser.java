/*
 * Converts Chinese text to pinyin by ranges of GB2312 codes. The constructor splits PINYIN_TABLE
 * into two parallel arrays, the code of each entry's first character and its pinyin, once for the
 * single shared instance. getSelling walks a string and sends each non-ASCII character to convert,
 * which encodes it to GB2312, binary-searches the ranges and returns the pinyin, or null so the
 * character is kept as it is.
 */
package com.pelvelio.coolstart;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 汉字转拼音，用于按拼音检索联系人和群组。
 * GB2312 一级汉字（编码 B0A1-D7F9）是按拼音顺序排列的，所以一个读音的字占一段连续编码：
 * 记下每个拼音第一个字的编码，查字时找编码不大于它的最后一个拼音即可。
 * 多音字只有一个读音（它在 GB2312 中所在的那段）；二级汉字和其他非 ASCII 字符原样保留。
 */
public class CharacterParser {

    /** 一级汉字编码范围 */
    private static final int FIRST_CODE = 0xB0A1;
    /**
     * Codes outside FIRST_CODE..LAST_CODE, including the -1 from getChsAscii, get no pinyin.
     */
    private static final int LAST_CODE = 0xD7F9;

    /** 每个拼音后面跟着 GB2312 一级汉字中这个读音的第一个字（ü 写作 v） */
    private static final String PINYIN_TABLE =
            "a啊ai埃an鞍ang肮ao凹ba芭bai白ban斑bang邦bao苞bei杯ben奔beng崩bi逼bian鞭biao标bie鳖bin彬"
            + "bing兵bo玻bu捕ca擦cai猜can餐cang苍cao操ce厕ceng层cha插chai拆chan搀chang昌chao超che车chen郴cheng撑"
            + "chi吃chong充chou抽chu初chuai揣chuan川chuang疮chui吹chun春chuo戳ci疵cong聪cou凑cu粗cuan蹿cui摧cun村cuo磋"
            + "da搭dai呆dan耽dang当dao刀de德deng蹬di堤dian颠diao碉die跌ding丁diu丢dong东dou兜du都duan端dui堆"
            + "dun墩duo掇e蛾en恩er而fa发fan藩fang坊fei菲fen芬feng丰fo佛fou否fu夫ga噶gai该gan干gang冈"
            + "gao篙ge哥gei给gen根geng耕gong工gou钩gu辜gua刮guai乖guan棺guang光gui瑰gun辊guo锅ha哈hai骸han酣"
            + "hang夯hao壕he呵hei嘿hen痕heng哼hong轰hou喉hu呼hua花huai槐huan欢huang荒hui灰hun荤huo豁ji击jia嘉"
            + "jian歼jiang僵jiao蕉jie揭jin巾jing荆jiong炯jiu揪ju鞠juan捐jue撅jun均ka喀kai开kan刊kang康kao考ke坷"
            + "ken肯keng坑kong空kou抠ku枯kua夸kuai块kuan宽kuang匡kui亏kun坤kuo括la垃lai莱lan蓝lang琅lao捞le勒"
            + "lei雷leng棱li厘lia俩lian联liang粮liao撩lie列lin琳ling玲liu溜long龙lou楼lu芦lv驴luan峦lue掠lun抡"
            + "luo萝ma妈mai埋man瞒mang芒mao猫me么mei玫men门meng萌mi眯mian棉miao苗mie蔑min民ming明miu谬mo摸"
            + "mou谋mu拇na拿nai氖nan南nang囊nao挠ne呢nei馁nen嫩neng能ni妮nian蔫niang娘niao鸟nie捏nin您ning柠"
            + "niu牛nong脓nu奴nv女nuan暖nue虐nuo挪o哦ou欧pa啪pai拍pan攀pang乓pao抛pei呸pen喷peng砰pi坯"
            + "pian篇piao飘pie撇pin拼ping乒po坡pu剖qi期qia掐qian牵qiang枪qiao橇qie切qin钦qing青qiong琼qiu秋qu趋"
            + "quan圈que缺qun裙ran然rang瓤rao饶re惹ren壬reng扔ri日rong戎rou揉ru茹ruan软rui蕊run闰ruo若sa撒"
            + "sai腮san三sang桑sao搔se瑟sen森seng僧sha莎shai筛shan珊shang墒shao梢she奢shen砷sheng声shi师shou收shu蔬"
            + "shua刷shuai摔shuan栓shuang霜shui谁shun吮shuo说si斯song松sou搜su苏suan酸sui虽sun孙suo蓑ta塌tai胎tan坍"
            + "tang汤tao掏te特teng藤ti梯tian天tiao挑tie贴ting厅tong通tou偷tu凸tuan湍tui推tun吞tuo拖wa挖wai歪"
            + "wan豌wang汪wei威wen瘟weng嗡wo挝wu巫xi昔xia瞎xian掀xiang相xiao萧xie楔xin薪xing星xiong兄xiu休xu墟"
            + "xuan轩xue靴xun勋ya压yan焉yang殃yao邀ye椰yi一yin茵ying英yo哟yong拥you幽yu迂yuan鸳yue曰yun耘"
            + "za匝zai栽zan咱zang赃zao遭ze责zei贼zen怎zeng增zha扎zhai摘zhan瞻zhang樟zhao招zhe遮zhen珍zheng蒸zhi芝"
            + "zhong中zhou舟zhu珠zhua抓zhuai拽zhuan专zhuang桩zhui椎zhun谆zhuo捉zi兹zong鬃zou邹zu租zuan钻zui嘴zun尊zuo昨";

    private static final Charset GB2312 = Charset.forName("GB2312");

    /**
     * Built eagerly when the class loads, so the table is parsed once and every caller shares the
     * arrays.
     */
    private static CharacterParser characterParser = new CharacterParser();

    /** 各拼音段起始编码（递增）及对应的拼音 */
    private int[] pycode;
    private String[] pyvalue;

    private CharacterParser() {
        List<Integer> codes = new ArrayList<Integer>();
        List<String> values = new ArrayList<String>();
        StringBuilder py = new StringBuilder();
        // Letters are gathered until a non-ASCII character closes the entry; e.g. "a啊ai埃" yields
        // codes [code of 啊, code of 埃] with values ["a", "ai"]. The table must stay in rising code
        // order for the binary search in convert.
        for (int i = 0; i < PINYIN_TABLE.length(); i++) {
            char c = PINYIN_TABLE.charAt(i);
            if (c < 0x80) {
                py.append(c);
            } else {
                codes.add(getChsAscii(c));
                values.add(py.toString());
                py.setLength(0);
            }
        }
        pycode = new int[codes.size()];
        pyvalue = new String[values.size()];
        for (int i = 0; i < pycode.length; i++) {
            pycode[i] = codes.get(i);
            pyvalue[i] = values.get(i);
        }
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 字符的 GB2312 编码（双字节为 高字节*256+低字节），不在 GB2312 中时返回 -1
     */
    private int getChsAscii(char c) {
        // Java bytes are signed, hence the & 0xff; e.g. bytes 0xB0 and 0xA1 give 0xB0A1. Anything
        // that does not encode to exactly two bytes yields -1.
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length == 2) {
            return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        }
        return -1;
    }

    /**
     * 单个汉字转拼音，不是一级汉字时返回 null
     */
    private String convert(char c) {
        int code = getChsAscii(c);
        if (code < FIRST_CODE || code > LAST_CODE) {
            return null;
        }
        // 二分查找起始编码不大于 code 的最后一段
        int low = 0;
        int high = pycode.length - 1;
        // The upper middle is taken so that low always moves when pycode[mid] <= code; with the
        // lower middle, low = high - 1 could loop forever. A code below every start leaves low at
        // 0.
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (pycode[mid] <= code) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return pyvalue[low];
    }

    /**
     * 词组转拼音（小写，不带声调，字与字之间不加分隔），如"张三"得到"zhangsan"。
     * ASCII 字符及查不到拼音的字符原样保留。
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String value = null;
            // ASCII characters skip the lookup and are kept unchanged, case included; a null chs
            // throws.
            if (c >= 0x80) {
                value = convert(c);
            }
            if (value == null) {
                buffer.append(c);
            } else {
                buffer.append(value);
            }
        }
        return buffer.toString();
    }
}
