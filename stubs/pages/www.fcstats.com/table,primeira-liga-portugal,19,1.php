<html><body>
<table>
<tr class="teamNameRow"><td>1</td><td class="teamName"><a href="club,benfica,1.php">Benfica</a></td><td>6</td><td><a href="club,matches,benfica,1.php">matches</a></td><td><span class="boxIcon boxIconD"></span><span class="boxIcon boxIconW"></span><span class="boxIcon boxIconW"></span><span class="boxIcon boxIconW"></span><span class="boxIcon boxIconW"></span><span class="boxIcon boxIconL"></span></td></tr>
<tr class="teamNameRow"><td>2</td><td class="teamName"><a href="club,porto,2.php">Porto</a></td><td>6</td><td><a href="club,matches,porto,2.php">matches</a></td><td><span class="boxIcon boxIconW"></span><span class="boxIcon boxIconD"></span><span class="boxIcon boxIconW"></span><span class="boxIcon boxIconL"></span><span class="boxIcon boxIconD"></span><span class="boxIcon boxIconW"></span></td></tr>
<tr class="teamNameRow"><td>3</td><td class="teamName"><a href="club,braga,3.php">Braga</a></td><td>6</td><td><a href="club,matches,braga,3.php">matches</a></td><td><span class="boxIcon boxIconW"></span><span class="boxIcon boxIconL"></span><span class="boxIcon boxIconW"></span><span class="boxIcon boxIconL"></span><span class="boxIcon boxIconW"></span><span class="boxIcon boxIconW"></span></td></tr>
</table>
</body></html>
